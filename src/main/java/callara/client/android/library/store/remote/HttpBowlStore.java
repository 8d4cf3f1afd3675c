/*
 * Declares the calls for a bowl device and its pets: listing pets, uploading data and an
 * electricity value, reading and writing a setting, daily records and statistics, feeding values
 * and guidance, and binding a device to a pet. Every method names BowlHttpProtocol and carries
 * @ProtocolHost(HttpProtocolFactory.Host.Device), so all of them make the same host choice.
 * Device-side calls identify the device by a String id, while pet-side calls use a long petId.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BowlDailyInfoListBean;
import callara.client.android.library.bean.BowlDailyStatisticListBean;
import callara.client.android.library.bean.BowlFeedGuideBean;
import callara.client.android.library.bean.BowlFeedSettingBean;
import callara.client.android.library.bean.BowlSettingBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.protocol.BowlHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

public interface HttpBowlStore {
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    PetListBean petList(@ProtocolTag String who) throws ClientException;

    /**
     * Sends the device id, an int version and a list of strings under data, and reports the
     * outcome as a boolean.
     */
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean upload(@ProtocolTag String who, @ProtocolParam(name = "id") String id,
                   @ProtocolParam(name = "version") int version,
                   @ProtocolParam(name = "data") List<String> data) throws ClientException;

    /**
     * Sends a single int labelled electricity for the given device id.
     */
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean uploadElectricity(@ProtocolTag String who, @ProtocolParam(name = "id") String id,
                            @ProtocolParam(name = "electricity") int _electricity) throws ClientException;

    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    BowlSettingBean getSetting(@ProtocolTag String who) throws ClientException;

    /**
     * Writes a single int labelled value and carries neither a device id nor a petId. getSetting
     * reads the setting back as a BowlSettingBean.
     */
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean setting(@ProtocolTag String who, @ProtocolParam(name = "value") int value) throws ClientException;

    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    BowlDailyInfoListBean getDailyInfo(@ProtocolTag String who,
                                       @ProtocolParam(name = "petId") long _petId,
                                       @ProtocolParam(name = "time") long time) throws ClientException;

    /**
     * Sends the range as two longs, start and end. Nothing in this interface checks that start is
     * not after end.
     */
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    BowlDailyStatisticListBean getDailyStatistics(@ProtocolTag String who,
                                               @ProtocolParam(name = "petId") long _petId,
                                               @ProtocolParam(name = "start") long start,
                                               @ProtocolParam(name = "end") long end) throws ClientException;

    /**
     * Deletes by a long id, which is distinct from the String device id used by upload. It returns
     * a BowlDailyInfoListBean rather than a boolean.
     */
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    BowlDailyInfoListBean deleteDailyInfo(@ProtocolTag String who, @ProtocolParam(name = "id") long _id) throws ClientException;

    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    BowlFeedSettingBean getFeeding(@ProtocolTag String who, @ProtocolParam(name = "petId") long _petId) throws ClientException;

    /**
     * The Java parameter named value is labelled up, and down is labelled down. For example,
     * setFeeding(tag, 7L, 120, 30) sends 120 as up and 30 as down for petId 7.
     */
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean setFeeding(@ProtocolTag String who,
                       @ProtocolParam(name = "petId") long _petId,
                       @ProtocolParam(name = "up") int value, @ProtocolParam(name = "down") int down) throws ClientException;

    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    BowlFeedGuideBean feedGuide(@ProtocolTag String who, @ProtocolParam(name = "petId") long _petId) throws ClientException;

    /**
     * Binding takes both the device id and a petId, whereas cancelBind below takes only the petId.
     */
    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean deviceBind(@ProtocolTag String who, @ProtocolParam(name = "id") String id,
                       @ProtocolParam(name = "petId") long _petId) throws ClientException;

    @ProtocolClazz(BowlHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Device)
    boolean cancelBind(@ProtocolTag String who, @ProtocolParam(name = "petId") long _petId) throws ClientException;
}
