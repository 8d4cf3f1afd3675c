/*
 * Declares chat-side calls on ChatHttpProtocol: listing and searching places near a coordinate,
 * paging chat backgrounds and choosing one. No host is pinned and no state is kept.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetPOIListBean;
import callara.client.android.library.http.protocol.ChatHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpChatStore {
	@ProtocolClazz(ChatHttpProtocol.class)
	GetPOIListBean listPOI(@ProtocolTag String who,
			@ProtocolParam(name = "lat") long latitude,
			@ProtocolParam(name = "lng") long longitude,
			@ProtocolParam(name = "pageNum") int page,
			@ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

	/**
	 * Takes the same arguments as listPOI plus a keyword between the coordinates and the paging
	 * fields. Both calls return GetPOIListBean.
	 */
	@ProtocolClazz(ChatHttpProtocol.class)
	GetPOIListBean searchPOI(@ProtocolTag String who,
			@ProtocolParam(name = "lat") long latitude,
			@ProtocolParam(name = "lng") long longitude,
			@ProtocolParam(name = "keyword") String keyword,
			@ProtocolParam(name = "pageNum") int page,
			@ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

	/**
	 * Pages with pageNum and pageSize and sends a dpi String, the same label getConfigure uses.
	 */
	@ProtocolClazz(ChatHttpProtocol.class)
	GetChatBackGroundListBean getBackgroundList(@ProtocolTag String who,
												@ProtocolParam(name = "pageNum") int page,
												@ProtocolParam(name = "pageSize") int pageSize,
												@ProtocolParam(name = "dpi") String dpi) throws ClientException;

	/**
	 * Sends setUid and a background id together and reports the outcome as a boolean.
	 */
	@ProtocolClazz(ChatHttpProtocol.class)
	boolean useBackground(@ProtocolTag String who,
						  @ProtocolParam(name = "setUid") long setUid,
						  @ProtocolParam(name = "id") long id) throws ClientException;
}
