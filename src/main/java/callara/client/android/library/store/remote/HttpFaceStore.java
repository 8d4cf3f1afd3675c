/*
 * Declares the remote calls for faces: a center list, reordering, the faces in use, detail, a
 * bought list, buying and deleting. Each method carries @ProtocolClazz(FaceHttpProtocol.class), a
 * leading @ProtocolTag String and @ProtocolParam names, and may throw ClientException. Both paged
 * lists put pageSize before pageNum, and faceCenterList types pageSize as long where
 * getFaceBuyList uses int.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.http.protocol.FaceHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

public interface HttpFaceStore {

    @ProtocolClazz(FaceHttpProtocol.class)
    FaceCenterListBean faceCenterList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") long pageSize, @ProtocolParam(name = "pageNum") int pageNum) throws ClientException;

    /**
     * Sends the whole List<Long> of mapsIds under one parameter name and reports only a boolean.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    boolean sequenceFace(@ProtocolTag String tag, @ProtocolParam(name = "mapsIds") List<Long> mapsIds) throws ClientException;

    @ProtocolClazz(FaceHttpProtocol.class)
    FaceUseListBean getUseFaceList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(FaceHttpProtocol.class)
    FaceDetailBean getFaceDetail(@ProtocolTag String tag, @ProtocolParam(name = "mapsId") long mapsId) throws ClientException;

    @ProtocolClazz(FaceHttpProtocol.class)
    FaceBuyListBean getFaceBuyList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") int pageNum) throws ClientException;

    /**
     * buyFace and deleteFace each take one long mapsId and return a boolean, so a caller learns
     * only success or failure, not an updated list.
     */
    @ProtocolClazz(FaceHttpProtocol.class)
    boolean buyFace(@ProtocolTag String tag, @ProtocolParam(name = "mapsId") long mapsId) throws ClientException;

    @ProtocolClazz(FaceHttpProtocol.class)
    boolean deleteFace(@ProtocolTag String tag, @ProtocolParam(name = "mapsId") long mapsId) throws ClientException;
}
