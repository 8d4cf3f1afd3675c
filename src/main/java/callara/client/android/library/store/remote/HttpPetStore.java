/*
 * Declares the pet-related remote operations as method signatures with no bodies. Each method
 * names PetHttpProtocol through @ProtocolClazz, takes a @ProtocolTag String as its first argument,
 * and labels every other argument with a @ProtocolParam name. That name is the label the value
 * carries, not the Java parameter name. The pet update methods also share one @ProtocolMethod
 * value. Results are typed beans or booleans, and most methods declare ClientException.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetEventListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.http.bean.AddPetBean;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.http.bean.GetPetBreedsBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.protocol.PetHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolMethod;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpPetStore {

    /**
     * Sends seven fields for a new pet. The Java parameter date is labelled goHomeTime, so
     * renaming the Java parameter leaves the sent field unchanged. breed is a long here, while
     * gender is an int.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    public AddPetBean addPet(@ProtocolTag String tag, @ProtocolParam(name = "name") String name, @ProtocolParam(name = "icon") String icon
            , @ProtocolParam(name = "gender") int gender, @ProtocolParam(name = "breed") long breed, @ProtocolParam(name = "birthday") String birthday
            , @ProtocolParam(name = "goHomeTime") String date) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    public GetPetRacesBean getPetRaces(@ProtocolTag String tag) throws ClientException;

    /**
     * type is the only parameter in this interface marked autoFilter = true; raceId keeps the
     * default.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    public GetPetBreedsBean getPetBreeds(@ProtocolTag String tag, @ProtocolParam(name = "raceId") int raceId, @ProtocolParam(autoFilter = true, name = "type") int type) throws ClientException;

    /**
     * delPet and the update methods return a plain boolean rather than a bean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    public boolean delPet(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    public GetPetDetailBean getPetDetail(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    public boolean updatePetName(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "name") String name) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    public boolean updatePetIcon(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "icon") String icon) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    public boolean updatePetBreed(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "breed") long breed) throws ClientException;

    /**
     * The Java parameter date is sent under the name birthday. The next method sends its date
     * parameter under goHomeTime.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    public boolean updatePetBirthday(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "birthday") String date) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    public boolean updatePetGoHomeTime(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "goHomeTime") String date) throws ClientException;

    /**
     * Weight is an int here, the same type weightTest in the services interface uses.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    public boolean updatePetWeight(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "weight") int weight) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    public boolean updatePetFood(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "foodId") int foodId) throws ClientException;

    /**
     * The only update that sends two value fields, gender and sterilization, together in one call.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    @ProtocolMethod("update")
    public boolean updatePetGender(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "gender") int gender, @ProtocolParam(name = "sterilization") int sterilization) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    public GetHotPetBreedsBean getHotPetBreeds(@ProtocolTag String tag, @ProtocolParam(name = "raceId") int raceId) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    public GetPetFoodListBean getPetFoodList(@ProtocolTag String tag, @ProtocolParam(name = "raceId") int raceId) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    public PetFoodBean getPetFoodDetail(@ProtocolTag String tag, @ProtocolParam(name = "foodId") int foodId) throws ClientException;

    /**
     * petNoticeHistory, petNoticeInfo, petNoticeFinish and petNoticeReOpen take the same petId and
     * type parameters and return the same bean type. They differ only in their Java method name.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    public GetPetNoticeHistoryBean petNoticeHistory(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    public GetPetNoticeHistoryBean petNoticeInfo(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    public GetPetNoticeHistoryBean petNoticeFinish(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type) throws ClientException;

    /**
     * Opening a notice sends seven labelled fields. lastTime and nextTime are longs and noticeDay
     * is an int. It returns a boolean, whereas petNoticeReOpen returns the history bean.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    public boolean petNoticeOpen(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type
            , @ProtocolParam(name = "immuneStage") int immuneStage, @ProtocolParam(name = "immuneBrand") int immuneBrand, @ProtocolParam(name = "lastTime") long lastTime
            , @ProtocolParam(name = "nextTime") long nextTime, @ProtocolParam(name = "noticeDay") int noticeDay) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    public boolean petNoticeClose(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    public GetPetNoticeHistoryBean petNoticeReOpen(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    public PetEventListBean petRecordEventList(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId) throws ClientException;

    /**
     * Pages by pageSize and a time value; no pageNum is sent.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    public GetUserRecordListBean petRecordList(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time) throws ClientException;

    /**
     * The text passed as content is sent under the name record.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    public PetRecordBean petRecordAddText(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "record") String content) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    public PetRecordBean petRecordAddEvent(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "eventId") long eventId) throws ClientException;

    /**
     * Deleting a record needs petId, type and recordId all together.
     */
    @ProtocolClazz(PetHttpProtocol.class)
    public boolean petRecordDel(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "recordId") long recordId) throws ClientException;

    @ProtocolClazz(PetHttpProtocol.class)
    public boolean updateFinishTime(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "time") long time) throws ClientException;
}
