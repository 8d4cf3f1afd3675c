/*
 * Holds one host string per service area, from business and session through upload, device, store
 * and web.
 */
package callara.client.android.library.bean;

public class HostsBean {

    public String business;
    public String session;
    public String news;
    public String circle;
    public String shop;
    public String staticmap;
    public String upload;
    public String device;
    public String store;
    public String web;
}
