/*
 * Declares the service lookups: nearby pets and users, age conversion, knowledge, breed
 * introduction, weight test, medicine, diseases, games and apps. Every method names
 * ServicesHttpProtocol through @ProtocolClazz, takes a @ProtocolTag String first, and labels each
 * remaining argument with a @ProtocolParam name. List calls page in one of two ways: some send
 * pageNum with pageSize, others send a time value with pageSize.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.MedicineCalculateBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.bean.PetIntroduceBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.http.bean.GameDetailBean;
import callara.client.android.library.http.bean.GetAppsBean;
import callara.client.android.library.http.bean.GetDiseasesBean;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.http.bean.KnowledgeListBean;
import callara.client.android.library.http.bean.NearPetListBean;
import callara.client.android.library.http.bean.NearUserListBean;
import callara.client.android.library.http.protocol.ServicesHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpServicesStore {

    /**
     * Coordinates are declared as long and sent as lat and lng. breedId and raceId are both longs
     * here, while weightTest takes raceId as an int.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    public NearPetListBean getNearPets(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize
            , @ProtocolParam(name = "lat") long latitude, @ProtocolParam(name = "lng") long longitude, @ProtocolParam(name = "gender") int gender
            , @ProtocolParam(name = "breedId") long breedId, @ProtocolParam(name = "raceId") long raceId) throws ClientException;

    @ProtocolClazz(ServicesHttpProtocol.class)
    public NearUserListBean getNearUsers(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize
            , @ProtocolParam(name = "lat") long latitude, @ProtocolParam(name = "lng") long longitude) throws ClientException;

    /**
     * All three inputs are ints, sent as petType, bodySize and petAge.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    public AgeConvertBean ageConvert(@ProtocolTag String tag, @ProtocolParam(name = "petType") int petType, @ProtocolParam(name = "bodySize") int bodySize, @ProtocolParam(name = "petAge") int petAge) throws ClientException;

    @ProtocolClazz(ServicesHttpProtocol.class)
    public KnowledgeListBean getKnowledgeList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(ServicesHttpProtocol.class)
    public PetIntroduceBean getPetIntroduce(@ProtocolTag String tag, @ProtocolParam(name = "breedId") long breedId) throws ClientException;

    /**
     * raceId is an int but breedId is a long, so callers holding a long race id must narrow it.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    public WeightTestBean weightTest(@ProtocolTag String tag, @ProtocolParam(name = "raceId") int raceId, @ProtocolParam(name = "breedId") long breedId, @ProtocolParam(name = "gender") int gender, @ProtocolParam(name = "month") int month, @ProtocolParam(name = "weight") int weight) throws ClientException;

    /**
     * dosage is the only float parameter in these interfaces. It is sent under the name
     * adultDosage.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    public MedicineCalculateBean getMedicineCalculate(@ProtocolTag String tag, @ProtocolParam(name = "weight") int weight, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "adultDosage") float dosage) throws ClientException;

    @ProtocolClazz(ServicesHttpProtocol.class)
    public MedicineListBean getMedicineList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * raceId is a long here.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    public GetDiseasesBean getDiseaseList(@ProtocolTag String tag, @ProtocolParam(name = "raceId") long raceId) throws ClientException;

    /**
     * getGameList and getFineGameList return the same GetGamesBean but page differently. The first
     * sends time with pageSize; the second sends pageNum with pageSize.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    public GetGamesBean getGameList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(ServicesHttpProtocol.class)
    public GetGamesBean getFineGameList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Paged by time and pageSize, the same way as getGameList.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    public GetAppsBean getAppList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * The id is sent under the bare name id.
     */
    @ProtocolClazz(ServicesHttpProtocol.class)
    public GameDetailBean getGameDetail(@ProtocolTag String tag, @ProtocolParam(name = "id") long id) throws ClientException;
}
