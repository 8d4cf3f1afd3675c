package callara.client.android.library.http.bean;

/**
 * 无返回的Response
 */
public class CommResponseBean {

}
