/*
 * Declares the remote calls for pet devices: pet and device info, binding, fences, Bluetooth,
 * walks, real-time location, health and location history, power, notices and step ranks. Each
 * method carries both @ProtocolClazz(HardwareHttpProtocol.class) and
 * @ProtocolHost(HttpProtocolFactory.Host.Device), whereas the methods of HttpExpertHelpStore,
 * HttpFaceStore, HttpGiftStore and HttpMallStore carry no @ProtocolHost. Every argument after the
 * leading @ProtocolTag String is named through @ProtocolParam, and every call may throw
 * ClientException. Some calls act on one pet through a long petId and others on several through a
 * List<Long> petIds.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.bean.HardwareWalkTimeIntervalBean;
import callara.client.android.library.bean.PetHealthStatusListBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.bean.SettingNoticeBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.HealthManageBean;
import callara.client.android.library.http.bean.LocationStatusListBean;
import callara.client.android.library.http.bean.LocationsBean;
import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.http.bean.StepRankListBean;
import callara.client.android.library.http.protocol.HardwareHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

public interface HttpHardwareStore {

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    PetListBean petList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    DeviceInfoBean deviceInfo(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId) throws ClientException;

    /**
     * petHealthManage and petLocationList take a single long date, while petHealthStatus and
     * petLocationStatus below take a start and end pair.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    HealthManageBean petHealthManage(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "date") long date) throws ClientException;

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    LocationsBean petLocationList(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "date") long date) throws ClientException;

    /**
     * Sends the id and code strings, an int type and the target petId, and returns a
     * DeviceInfoBean, the same type deviceInfo returns, rather than a boolean.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    DeviceInfoBean deviceBind(@ProtocolTag String tag, @ProtocolParam(name = "id") String id, @ProtocolParam(name = "code") String code, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "petId") long petId) throws ClientException;

    /**
     * Takes only petId, not the id and code that deviceBind sends.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean cancelBind(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId) throws ClientException;

    /**
     * One int radius goes with the whole petIds list, so a single call cannot give different pets
     * different radii.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean setFence(@ProtocolTag String tag, @ProtocolParam(name = "petIds") List<Long> petIds, @ProtocolParam(name = "radius") int radius) throws ClientException;

    /**
     * closeBluetooth, openBluetooth, openWalk and closeWalk each take the List<Long> petIds form
     * rather than a single petId.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean closeBluetooth(@ProtocolTag String tag, @ProtocolParam(name = "petIds") List<Long> petIds) throws ClientException;

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean openBluetooth(@ProtocolTag String tag, @ProtocolParam(name = "petIds") List<Long> petIds) throws ClientException;

    /**
     * openWalk returns a HardwareWalkTimeIntervalBean, as openRealTimeLocation does, while
     * closeWalk and closeRealTimeLocation return only a boolean.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    HardwareWalkTimeIntervalBean openWalk(@ProtocolTag String tag, @ProtocolParam(name = "petIds") List<Long> petIds) throws ClientException;

    /**
     * Works on one long petId, unlike openWalk, which takes a list.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    HardwareWalkTimeIntervalBean openRealTimeLocation(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId) throws ClientException;

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean closeRealTimeLocation(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId) throws ClientException;

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean closeWalk(@ProtocolTag String tag, @ProtocolParam(name = "petIds") List<Long> petIds) throws ClientException;

    /**
     * start and end are both longs and follow petId, start first. The compiler will not catch them
     * swapped, and the same holds for petLocationStatus.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    PetHealthStatusListBean petHealthStatus(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "start") long start, @ProtocolParam(name = "end") long end) throws ClientException;

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    LocationStatusListBean petLocationStatus(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "start") long start, @ProtocolParam(name = "end") long end) throws ClientException;

    /**
     * The only call taking petIds that also sends an int type, which comes before the list.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    PetLocationListBean deviceLocation(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "petIds") List<Long> petIds) throws ClientException;

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean deviceOff(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId) throws ClientException;

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean restart(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId) throws ClientException;

    /**
     * lat and lng are declared long, so a fractional coordinate cannot be passed as it is and must
     * be turned into a whole number before the call.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean uploadUserLocaion(@ProtocolTag String tag, @ProtocolParam(name = "lat") long lat, @ProtocolParam(name = "lng") long lng) throws ClientException;

    /**
     * setNotice sends one int under "notice". getNotice, below, takes only the tag and returns a
     * SettingNoticeBean.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean setNotice(@ProtocolTag String tag, @ProtocolParam(name = "notice") int notice) throws ClientException;

    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    SettingNoticeBean getNotice(@ProtocolTag String tag) throws ClientException;

    /**
     * Pages by pageNum and pageSize, then adds a long date and a petId, so each call asks for step
     * ranks of one date.
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    StepRankListBean petStepRanks(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "date") long date, @ProtocolParam(name = "petId") long petId) throws ClientException;
}
