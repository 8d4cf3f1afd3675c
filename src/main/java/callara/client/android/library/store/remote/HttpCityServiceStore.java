/*
 * Declares calls on CityServiceHttpProtocol for city service listings: categories for a city and
 * location, businesses by category, a map variant of that list, one business's details, and
 * keyword search. Each listing call takes a cityId with a lat/lng pair declared as longs. Only the
 * detail call works from a businessId alone.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.http.protocol.CityServiceHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpCityServiceStore {
    @ProtocolClazz(CityServiceHttpProtocol.class)
    CityCategoryListBean getCategoryList(@ProtocolTag String who,
                                     @ProtocolParam(name = "cityId") int _cityId,
                                     @ProtocolParam(name = "lat") long _lat,
                                     @ProtocolParam(name = "lng") long _lng) throws ClientException;

    /**
     * Filters by categoryId within cityId around lat/lng and pages with pageNum and pageSize.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessListBean getBusinessList(@ProtocolTag String who,
                                     @ProtocolParam(name = "categoryId") long _categoryId,
                                     @ProtocolParam(name = "cityId") int _cityId,
                                     @ProtocolParam(name = "lat") long _lat,
                                     @ProtocolParam(name = "lng") long _lng,
                                     @ProtocolParam(name = "pageNum") int _pageNum,
                                     @ProtocolParam(name = "pageSize") int _pageSize) throws ClientException;

    /**
     * Takes the same arguments as getBusinessList except pageNum, so a caller cannot request later
     * pages through this call. It returns the same BusinessListBean type.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessListBean getBusinessMapInfo(@ProtocolTag String who,
                                     @ProtocolParam(name = "categoryId") long _categoryId,
                                     @ProtocolParam(name = "cityId") int _cityId,
                                     @ProtocolParam(name = "lat") long _lat,
                                     @ProtocolParam(name = "lng") long _lng,
                                     @ProtocolParam(name = "pageSize") int _pageSize) throws ClientException;

    @ProtocolClazz(CityServiceHttpProtocol.class)
    CityBusinessInfoBean getBusinessInfo(@ProtocolTag String who,
                                     @ProtocolParam(name = "businessId") long _businessId) throws ClientException;


    /**
     * Has no categoryId. The keyword comes last, after the paging fields, and the result shares
     * BusinessListBean with the two list calls above.
     */
    @ProtocolClazz(CityServiceHttpProtocol.class)
    BusinessListBean searchBusiness(@ProtocolTag String who,
                                         @ProtocolParam(name = "cityId") int _cityId,
                                         @ProtocolParam(name = "lat") long _lat,
                                         @ProtocolParam(name = "lng") long _lng,
                                         @ProtocolParam(name = "pageNum") int _pageNum,
                                         @ProtocolParam(name = "pageSize") int _pageSize,
                                         @ProtocolParam(name = "keyword") String _keyword) throws ClientException;
}
