package callara.client.android.server;

import com.google.gson.JsonObject;

import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.AdoptInfoBean;
import callara.client.android.library.bean.AdoptMateReviewBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.bean.PetNoticeHistoryBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.bean.PetStatusBean;
import callara.client.android.library.bean.UserAdoptCommentBean;
import callara.client.android.library.bean.UserMateCommentBean;
import callara.client.android.library.http.bean.AddPetBean;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.http.bean.GetAdoptListBean;
import callara.client.android.library.http.bean.GetHotPetBreedsBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.http.bean.GetPetBreedsBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetPetFoodListBean;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pets part: pets (add, edit, delete, detail, breeds in three steps, foods), their reminders
 * and records, adoption and mating posts with their reviews. What users create is kept here per
 * uid; races, breeds, foods and record events come from the seed. It also registers the expert
 * help endpoints (ExpertHelpEndpoints) and the services, city shops and expense book
 * (PetServicesEndpoints).
 */
class PetsEndpoints {

    /** Review and post errors of the app's HttpExceptionFilter. */
    private static final int NO_DELETE_COMMENT_PERMISSION = 6104;

    private static final int ADOPT_STATUS_VALID = 1;

    /** A reminder of one pet, by type. */
    private static class Notice {
        long petId;
        int type;
        int immuneStage;
        int immuneBrand;
        long lastTime;
        long nextTime;
        int noticeDay;
        boolean open;
        long lastFinishTime;
        long agoFinishTime;
    }

    /** An adoption or mating post and where it was published. */
    private static class Post {
        long id;
        long uid;
        long petId;
        int cityId;
        long lat;
        long lng;
        long createTime;
        int status = ADOPT_STATUS_VALID;
        String content;
        String address;
        List<String> imageUrls = new ArrayList<String>();
        String introduce;
        int sterilization;
        int immunity;
        int inDisinfestation;
    }

    private static class Review {
        long postId;
        long uid;
        long atUid;
        long reviewId;
        long toReviewId;
        String content;
        long reviewTime;
    }

    private PetsState mState;
    private final Map<String, Notice> mNotices = new HashMap<String, Notice>();
    private final Map<Long, List<PetRecordBean>> mRecords = new HashMap<Long, List<PetRecordBean>>();
    private final Map<Long, Post> mAdopts = new LinkedHashMap<Long, Post>();
    private final Map<Long, Post> mMates = new LinkedHashMap<Long, Post>();
    private final List<Review> mAdoptReviews = new ArrayList<Review>();
    private final List<Review> mMateReviews = new ArrayList<Review>();

    void register(Dispatcher d) {
        mState = PetsState.of(d.state());
        mState.people().registerLookup(PetsState.COLLECT_ADOPT, id -> {
            synchronized (this) {
                Post post = mAdopts.get(id);
                return post == null ? null : adoptDetail(post);
            }
        });
        mState.people().registerLookup(PetsState.COLLECT_MATE, id -> {
            synchronized (this) {
                Post post = mMates.get(id);
                return post == null ? null : mateDetail(post);
            }
        });
        registerPets(d);
        registerNotices(d);
        registerRecords(d);
        registerAdopt(d);
        registerMate(d);
        new ExpertHelpEndpoints(mState).register(d);
        new PetServicesEndpoints(mState).register(d);
    }

    // ---- pets ----

    private void registerPets(Dispatcher d) {
        d.common(Hosts.BIZ, "/pet/add", request -> {
            long uid = request.requireUid();
            PetBean pet = new PetBean();
            pet.id = mState.newId();
            pet.uid = uid;
            pet.createTime = mState.now();
            pet.name = request.getString("name");
            pet.icon = request.getString("icon");
            pet.gender = request.getInt("gender");
            pet.breed = breed(request.getLong("breed"));
            pet.birthday = day(request.getString("birthday"));
            pet.goHomeTime = day(request.getString("goHomeTime"));
            ServerState.Account account = mState.server.account(uid);
            pet.userName = account != null && account.info.user != null ? account.info.user.nickName : null;
            if (pet.name == null || pet.name.trim().isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "the pet needs a name");
            }
            mState.addPet(uid, pet);
            StandInServer.log("uid " + uid + " added pet " + pet.id + " " + pet.name);
            AddPetBean bean = new AddPetBean();
            bean.pets = mState.petsOf(uid);
            return bean;
        });

        d.common(Hosts.BIZ, "/pet/update", request -> {
            long uid = request.requireUid();
            PetBean pet = mState.ownPet(uid, request.getLong("petId"));
            synchronized (mState) {
                if (request.has("name")) {
                    pet.name = request.getString("name");
                }
                if (request.has("icon")) {
                    pet.icon = request.getString("icon");
                }
                if (request.has("breed")) {
                    PetBreedBean breed = breed(request.getLong("breed"));
                    if (pet.breed != null && pet.breed.raceId != breed.raceId) {
                        // A food is for one race: another race has none until one is chosen.
                        mState.petFoods.remove(pet.id);
                    }
                    pet.breed = breed;
                }
                if (request.has("birthday")) {
                    pet.birthday = day(request.getString("birthday"));
                }
                if (request.has("goHomeTime")) {
                    pet.goHomeTime = day(request.getString("goHomeTime"));
                }
                if (request.has("weight")) {
                    pet.weight = request.getInt("weight");
                }
                if (request.has("gender")) {
                    pet.gender = request.getInt("gender");
                }
                if (request.has("sterilization")) {
                    pet.sterilization = request.getInt("sterilization");
                }
                if (request.has("foodId")) {
                    int foodId = request.getInt("foodId");
                    if (mState.seedItem("foods", "id", foodId) == null) {
                        throw new ApiError(PetsState.PET_FOOD_NO_EXIST, "no such food");
                    }
                    mState.petFoods.put(pet.id, foodId);
                }
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/pet/delete", request -> {
            long uid = request.requireUid();
            long petId = request.getLong("petId");
            mState.ownPet(uid, petId);
            mState.removePet(petId);
            synchronized (this) {
                mRecords.remove(petId);
                for (Iterator<Notice> it = mNotices.values().iterator(); it.hasNext(); ) {
                    if (it.next().petId == petId) {
                        it.remove();
                    }
                }
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/pet/info", request -> {
            PetBean pet = mState.pet(request.getLong("petId"));
            GetPetDetailBean bean = new GetPetDetailBean();
            synchronized (mState) {
                bean.pet = pet;
                bean.weight = pet.weight;
                Integer foodId = mState.petFoods.get(pet.id);
                bean.food = foodId == null ? null : PetsState.bean(mState.seedItem("foods", "id", foodId), PetFoodBean.class);
            }
            bean.notices = new ArrayList<PetNoticeBean>();
            synchronized (this) {
                // The reminders that are on: the app shows each notice it gets as an open one.
                for (Notice notice : mNotices.values()) {
                    if (notice.petId == pet.id && notice.open) {
                        PetNoticeBean noticeBean = new PetNoticeBean();
                        noticeBean.petId = notice.petId;
                        noticeBean.type = notice.type;
                        noticeBean.lastTime = notice.lastTime;
                        noticeBean.nextTime = notice.nextTime;
                        noticeBean.isOpen = notice.open;
                        bean.notices.add(noticeBean);
                    }
                }
            }
            bean.status = new ArrayList<PetStatusBean>();
            return bean;
        });

        d.common(Hosts.BIZ, "/pet/race", request -> {
            GetPetRacesBean bean = new GetPetRacesBean();
            bean.races = new ArrayList<PetRaceBean>();
            for (JsonObject item : mState.seed("races")) {
                bean.races.add(PetsState.bean(item, PetRaceBean.class));
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/pet/breed", request -> {
            int raceId = request.getInt("raceId");
            // Type 2 leaves out the catch-all breeds ("mixed", "other").
            boolean withoutOther = request.getInt("type") == 2;
            GetPetBreedsBean bean = new GetPetBreedsBean();
            bean.breeds = new ArrayList<PetBreedBean>();
            for (JsonObject item : mState.seed("breeds")) {
                if ((raceId <= 0 || PetsState.num(item, "raceId") == raceId) && !(withoutOther && PetsState.flag(item, "other"))) {
                    bean.breeds.add(PetsState.bean(item, PetBreedBean.class));
                }
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/pet/hotBreed", request -> {
            int raceId = request.getInt("raceId");
            GetHotPetBreedsBean bean = new GetHotPetBreedsBean();
            bean.breeds = new ArrayList<PetBreedBean>();
            for (JsonObject item : mState.seed("breeds")) {
                if ((raceId <= 0 || PetsState.num(item, "raceId") == raceId) && PetsState.flag(item, "hot")) {
                    bean.breeds.add(PetsState.bean(item, PetBreedBean.class));
                }
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/pet/foodList", request -> {
            int raceId = request.getInt("raceId");
            GetPetFoodListBean bean = new GetPetFoodListBean();
            bean.foods = new ArrayList<PetFoodBean>();
            for (JsonObject item : mState.seed("foods")) {
                if (raceId <= 0 || PetsState.num(item, "raceId") == raceId) {
                    bean.foods.add(PetsState.bean(item, PetFoodBean.class));
                }
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/pet/foodInfo", request -> {
            JsonObject item = mState.seedItem("foods", "id", request.getInt("foodId"));
            if (item == null) {
                throw new ApiError(PetsState.PET_FOOD_NO_EXIST, "no such food");
            }
            return PetsState.bean(item, PetFoodBean.class);
        });
    }

    private PetBreedBean breed(long breedId) throws ApiError {
        JsonObject item = mState.seedItem("breeds", "id", breedId);
        if (item == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such breed");
        }
        return PetsState.bean(item, PetBreedBean.class);
    }

    /** A yyyy-MM-dd date as milliseconds; an absent date is 0. */
    private static long day(String date) throws ApiError {
        if (date == null || date.isEmpty()) {
            return 0L;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException e) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "bad date " + date);
        }
    }

    // ---- reminders ----

    private void registerNotices(Dispatcher d) {
        d.common(Hosts.BIZ, "/pet/notice/open", request -> {
            long uid = request.requireUid();
            long petId = request.getLong("petId");
            mState.ownPet(uid, petId);
            synchronized (this) {
                Notice notice = notice(petId, request.getInt("type"), true);
                notice.immuneStage = request.getInt("immuneStage");
                notice.immuneBrand = request.getInt("immuneBrand");
                notice.lastTime = request.getLong("lastTime");
                notice.nextTime = request.getLong("nextTime");
                notice.noticeDay = request.getInt("noticeDay");
                notice.open = true;
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/pet/notice/close", request -> {
            long uid = request.requireUid();
            long petId = request.getLong("petId");
            mState.ownPet(uid, petId);
            synchronized (this) {
                Notice notice = notice(petId, request.getInt("type"), false);
                if (notice != null) {
                    notice.open = false;
                }
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/pet/notice/reOpen", request -> {
            long uid = request.requireUid();
            long petId = request.getLong("petId");
            mState.ownPet(uid, petId);
            synchronized (this) {
                Notice notice = existingNotice(petId, request.getInt("type"));
                notice.open = true;
                return history(notice);
            }
        });

        d.common(Hosts.BIZ, "/pet/notice/finish", request -> {
            long uid = request.requireUid();
            long petId = request.getLong("petId");
            mState.ownPet(uid, petId);
            synchronized (this) {
                Notice notice = existingNotice(petId, request.getInt("type"));
                long now = mState.now();
                long interval = notice.nextTime - notice.lastTime;
                notice.agoFinishTime = notice.lastFinishTime;
                notice.lastFinishTime = now;
                if (interval > 0) {
                    // The next one falls the same interval after this one.
                    notice.lastTime = now;
                    notice.nextTime = now + interval;
                }
                return history(notice);
            }
        });

        d.common(Hosts.BIZ, "/pet/notice/updateFinishTime", request -> {
            long uid = request.requireUid();
            long petId = request.getLong("petId");
            mState.ownPet(uid, petId);
            synchronized (this) {
                existingNotice(petId, request.getInt("type")).lastFinishTime = request.getLong("time");
            }
            return Boolean.TRUE;
        });

        Dispatcher.CommonEndpoint read = request -> {
            long petId = request.getLong("petId");
            mState.pet(petId);
            synchronized (this) {
                Notice notice = notice(petId, request.getInt("type"), false);
                return notice == null ? new GetPetNoticeHistoryBean() : history(notice);
            }
        };
        d.common(Hosts.BIZ, "/pet/notice/history", read);
        d.common(Hosts.BIZ, "/pet/notice/info", read);
    }

    private Notice notice(long petId, int type, boolean create) {
        String key = petId + ":" + type;
        Notice notice = mNotices.get(key);
        if (notice == null && create) {
            notice = new Notice();
            notice.petId = petId;
            notice.type = type;
            mNotices.put(key, notice);
        }
        return notice;
    }

    private Notice existingNotice(long petId, int type) throws ApiError {
        Notice notice = notice(petId, type, false);
        if (notice == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "this reminder is not set");
        }
        return notice;
    }

    private static GetPetNoticeHistoryBean history(Notice notice) {
        PetNoticeHistoryBean history = new PetNoticeHistoryBean();
        history.petId = notice.petId;
        history.type = notice.type;
        history.immuneStage = notice.immuneStage;
        history.immuneBrand = notice.immuneBrand;
        history.lastTime = notice.lastTime;
        history.nextTime = notice.nextTime;
        history.noticeDay = notice.noticeDay;
        history.lastFinishTime = notice.lastFinishTime;
        history.agoFinishTime = notice.agoFinishTime;
        GetPetNoticeHistoryBean bean = new GetPetNoticeHistoryBean();
        bean.notice = history;
        return bean;
    }

    // ---- records ----

    private void registerRecords(Dispatcher d) {
        d.common(Hosts.BIZ, "/pet/record/eventList", request -> {
            mState.pet(request.getLong("petId"));
            PetEventListBean bean = new PetEventListBean();
            bean.events = new ArrayList<PetEventBean>();
            for (JsonObject item : mState.seed("petEvents")) {
                bean.events.add(PetsState.bean(item, PetEventBean.class));
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/pet/record/addText", request -> {
            long uid = request.requireUid();
            long petId = request.getLong("petId");
            mState.ownPet(uid, petId);
            String content = request.getString("record");
            if (content == null || content.trim().isEmpty()) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "empty record");
            }
            PetRecordBean record = new PetRecordBean();
            record.type = PetRecordBean.TYPE_TEXT;
            record.content = content;
            return addRecord(petId, record);
        });

        d.common(Hosts.BIZ, "/pet/record/addEvent", request -> {
            long uid = request.requireUid();
            long petId = request.getLong("petId");
            mState.ownPet(uid, petId);
            JsonObject event = mState.seedItem("petEvents", "id", request.getLong("eventId"));
            if (event == null) {
                throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such event");
            }
            PetRecordBean record = new PetRecordBean();
            record.type = PetRecordBean.TYPE_EVENT;
            record.targetId = PetsState.num(event, "id");
            record.content = PetsState.text(event, "name");
            record.icon = PetsState.text(event, "icon");
            record.url = PetsState.text(event, "image");
            return addRecord(petId, record);
        });

        d.common(Hosts.BIZ, "/pet/record/del", request -> {
            long uid = request.requireUid();
            long petId = request.getLong("petId");
            mState.ownPet(uid, petId);
            long recordId = request.getLong("recordId");
            int type = request.getInt("type");
            synchronized (this) {
                List<PetRecordBean> records = records(petId);
                for (Iterator<PetRecordBean> it = records.iterator(); it.hasNext(); ) {
                    PetRecordBean record = it.next();
                    if (record.recordId == recordId && (type <= 0 || record.type == type)) {
                        it.remove();
                        return Boolean.TRUE;
                    }
                }
            }
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such record");
        });

        d.common(Hosts.BIZ, "/pet/record/list", request -> {
            long petId = request.getLong("petId");
            mState.pet(petId);
            GetUserRecordListBean bean = new GetUserRecordListBean();
            synchronized (this) {
                List<PetRecordBean> records = new ArrayList<PetRecordBean>(records(petId));
                PetsState.sortNewestFirst(records, r -> r.createTime);
                // The first record of each year (newest first) shows the year.
                Calendar calendar = Calendar.getInstance();
                int lastYear = -1;
                for (PetRecordBean record : records) {
                    calendar.setTimeInMillis(record.createTime);
                    int year = calendar.get(Calendar.YEAR);
                    record.yearDisplay = year != lastYear ? 1 : 0;
                    lastYear = year;
                }
                bean.records = PetsState.pageByTime(records, r -> r.createTime, request.getLong("time"), request.getInt("pageSize"), bean);
            }
            return bean;
        });
    }

    private synchronized PetRecordBean addRecord(long petId, PetRecordBean record) {
        record.recordId = mState.newId();
        record.createTime = mState.now();
        records(petId).add(record);
        return record;
    }

    private List<PetRecordBean> records(long petId) {
        List<PetRecordBean> records = mRecords.get(petId);
        if (records == null) {
            records = new ArrayList<PetRecordBean>();
            mRecords.put(petId, records);
        }
        return records;
    }

    // ---- adoption and mating ----

    private void registerAdopt(Dispatcher d) {
        d.common(Hosts.BIZ, "/adopt/publish", request -> {
            Post post = publish(request, mAdopts);
            mState.people().posted(post.uid, PetsState.POSTER_ADOPT, post.id);
            return idBean(post.id);
        });

        d.common(Hosts.BIZ, "/adopt/update", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                Post post = ownPost(mAdopts, request.getLong("adoptId"), uid);
                fill(post, request);
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/adopt/updateStatus", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                ownPost(mAdopts, request.getLong("adoptId"), uid).status = request.getInt("type");
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/adopt/list", request -> {
            GetAdoptListBean bean = new GetAdoptListBean();
            bean.adopts = new ArrayList<AdoptInfoBean>();
            for (Post post : list(mAdopts, request, bean)) {
                AdoptInfoBean info = new AdoptInfoBean();
                info.adoptInfo = adoptDetail(post);
                info.distance = distance(post, request);
                bean.adopts.add(info);
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/adopt/detail", request -> {
            GetAdoptDetailBean bean = new GetAdoptDetailBean();
            synchronized (this) {
                bean.adoptInfo = adoptDetail(post(mAdopts, request.getLong("adoptId")));
            }
            bean.setCollect(mState.isCollected(request.uid(), PetsState.COLLECT_ADOPT, bean.adoptInfo.id));
            return bean;
        });

        d.common(Hosts.BIZ, "/adopt/published", request -> publishedPets(mAdopts, request.requireUid()));

        d.common(Hosts.BIZ, "/adopt/review", request -> review(request, mAdopts, mAdoptReviews, request.getLong("adoptId"), PetsState.COMMENT_ADOPT));
        d.common(Hosts.BIZ, "/adopt/delReview", request -> delReview(request, mAdopts, mAdoptReviews));
        d.common(Hosts.BIZ, "/adopt/reviewList", request -> reviewList(request, mAdopts, mAdoptReviews, request.getLong("adoptId")));
    }

    private void registerMate(Dispatcher d) {
        d.common(Hosts.BIZ, "/mate/publish", request -> {
            Post post = publish(request, mMates);
            mState.people().posted(post.uid, PetsState.POSTER_MATE, post.id);
            return idBean(post.id);
        });

        d.common(Hosts.BIZ, "/mate/delete", request -> {
            long uid = request.requireUid();
            synchronized (this) {
                Post post = ownPost(mMates, request.getLong("mateId"), uid);
                mMates.remove(post.id);
                for (Iterator<Review> it = mMateReviews.iterator(); it.hasNext(); ) {
                    if (it.next().postId == post.id) {
                        it.remove();
                    }
                }
            }
            return Boolean.TRUE;
        });

        d.common(Hosts.BIZ, "/mate/list", request -> {
            GetMateListBean bean = new GetMateListBean();
            bean.mates = new ArrayList<MateInfoBean>();
            for (Post post : list(mMates, request, bean)) {
                MateInfoBean info = new MateInfoBean();
                info.mateInfo = mateDetail(post);
                info.distance = distance(post, request);
                bean.mates.add(info);
            }
            return bean;
        });

        d.common(Hosts.BIZ, "/mate/detail", request -> {
            GetMateDetailBean bean = new GetMateDetailBean();
            synchronized (this) {
                bean.mateInfo = mateDetail(post(mMates, request.getLong("mateId")));
            }
            bean.setCollect(mState.isCollected(request.uid(), PetsState.COLLECT_MATE, bean.mateInfo.id));
            return bean;
        });

        d.common(Hosts.BIZ, "/mate/published", request -> publishedPets(mMates, request.requireUid()));

        d.common(Hosts.BIZ, "/mate/review", request -> review(request, mMates, mMateReviews, request.getLong("mateId"), PetsState.COMMENT_MATE));
        d.common(Hosts.BIZ, "/mate/delReview", request -> delReview(request, mMates, mMateReviews));
        d.common(Hosts.BIZ, "/mate/reviewList", request -> reviewList(request, mMates, mMateReviews, request.getLong("mateId")));
    }

    private Post publish(CommonRequest request, Map<Long, Post> posts) throws ApiError {
        long uid = request.requireUid();
        long petId = request.getLong("petId");
        mState.ownPet(uid, petId);
        Post post = new Post();
        post.id = mState.newId();
        post.uid = uid;
        post.petId = petId;
        post.createTime = mState.now();
        fill(post, request);
        synchronized (this) {
            posts.put(post.id, post);
        }
        return post;
    }

    /** Sets the post's details that the request carries. */
    private static void fill(Post post, CommonRequest request) {
        if (request.has("content")) {
            post.content = request.getString("content");
        }
        if (request.has("introduce")) {
            post.introduce = request.getString("introduce");
        }
        if (request.has("imageUrls")) {
            post.imageUrls = PetsState.strings(request, "imageUrls");
        }
        if (request.has("cityId")) {
            post.cityId = request.getInt("cityId");
        }
        if (request.has("lat")) {
            post.lat = request.getLong("lat");
        }
        if (request.has("lng")) {
            post.lng = request.getLong("lng");
        }
        if (request.has("address")) {
            post.address = request.getString("address");
        }
        if (request.has("sterilization")) {
            post.sterilization = request.getInt("sterilization");
        }
        if (request.has("immunity")) {
            post.immunity = request.getInt("immunity");
        }
        if (request.has("inDisinfestation")) {
            post.inDisinfestation = request.getInt("inDisinfestation");
        }
    }

    private static Post post(Map<Long, Post> posts, long id) throws ApiError {
        Post post = posts.get(id);
        if (post == null) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "this post no longer exists");
        }
        return post;
    }

    private static Post ownPost(Map<Long, Post> posts, long id, long uid) throws ApiError {
        Post post = post(posts, id);
        if (post.uid != uid) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "not your post");
        }
        return post;
    }

    /**
     * The valid posts that match the filters (city, breed or race, gender), sorted by time (type
     * 1) or by distance (type 2), one page by pageNum.
     */
    private List<Post> list(Map<Long, Post> posts, final CommonRequest request, BasePageBean page) {
        int cityId = request.getInt("cityId");
        long breedId = request.getLong("breedId");
        long raceId = request.getLong("raceId");
        int gender = request.getInt("gender");
        List<Post> matches = new ArrayList<Post>();
        synchronized (this) {
            for (Post post : posts.values()) {
                PetBean pet;
                try {
                    pet = mState.pet(post.petId);
                } catch (ApiError e) {
                    continue;
                }
                if (post.status != ADOPT_STATUS_VALID
                        || (cityId > 0 && post.cityId != cityId)
                        || (breedId > 0 && (pet.breed == null || pet.breed.id != breedId))
                        || (breedId <= 0 && raceId > 0 && (pet.breed == null || pet.breed.raceId != raceId))
                        || (gender > 0 && pet.gender != gender)) {
                    continue;
                }
                matches.add(post);
            }
        }
        if (request.getInt("type") == 2 && hasPlace(request)) {
            Collections.sort(matches, (a, b) -> Integer.compare(distance(a, request), distance(b, request)));
        } else {
            PetsState.sortNewestFirst(matches, p -> p.createTime);
        }
        List<Post> result = PetsState.pageByNumber(matches, request.getInt("pageNum"), request.getInt("pageSize"), page);
        page.time = result.isEmpty() ? request.getLong("time") : result.get(result.size() - 1).createTime;
        return result;
    }

    private static boolean hasPlace(CommonRequest request) {
        return request.getLong("lat") != 0 || request.getLong("lng") != 0;
    }

    /** The distance from the asker's place, or 0 when either place is unknown. */
    private static int distance(Post post, CommonRequest request) {
        if (!hasPlace(request) || (post.lat == 0 && post.lng == 0)) {
            return 0;
        }
        return PetsState.distance(post.lat, post.lng, request.getLong("lat"), request.getLong("lng"));
    }

    private AdoptDetailBean adoptDetail(Post post) {
        AdoptDetailBean bean = new AdoptDetailBean();
        bean.id = (int) post.id;
        bean.address = post.address;
        bean.introduce = post.introduce;
        bean.status = post.status;
        bean.content = post.content;
        bean.createTime = post.createTime;
        bean.imageUrls = new ArrayList<String>(post.imageUrls);
        bean.sterilization = post.sterilization;
        bean.immunity = post.immunity;
        bean.inDisinfestation = post.inDisinfestation;
        bean.user = mState.user(post.uid);
        try {
            bean.pet = mState.pet(post.petId);
        } catch (ApiError e) {
            bean.pet = null;
        }
        return bean;
    }

    private MateDetailBean mateDetail(Post post) {
        MateDetailBean bean = new MateDetailBean();
        bean.id = post.id;
        bean.address = post.address;
        bean.status = post.status;
        bean.content = post.content;
        bean.createTime = post.createTime;
        bean.imageUrls = new ArrayList<String>(post.imageUrls);
        bean.user = mState.user(post.uid);
        try {
            bean.pet = mState.pet(post.petId);
        } catch (ApiError e) {
            bean.pet = null;
        }
        return bean;
    }

    /** The user's pets that have a valid post. */
    private PetListBean publishedPets(Map<Long, Post> posts, long uid) {
        PetListBean bean = new PetListBean();
        bean.pets = new ArrayList<PetBean>();
        synchronized (this) {
            for (Post post : posts.values()) {
                if (post.uid == uid && post.status == ADOPT_STATUS_VALID) {
                    try {
                        PetBean pet = mState.pet(post.petId);
                        if (!bean.pets.contains(pet)) {
                            bean.pets.add(pet);
                        }
                    } catch (ApiError e) {
                        // the pet was deleted
                    }
                }
            }
        }
        return bean;
    }

    /**
     * A review of the post, noticed to the post's owner and to the user it answers.
     */
    private AdoptMateReviewResultBean review(CommonRequest request, Map<Long, Post> posts, List<Review> reviews, long postId, int commentType) throws ApiError {
        long uid = request.requireUid();
        String content = request.getString("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(ApiError.PARAMS_EXCEPTION, "empty review");
        }
        Review review = new Review();
        review.postId = postId;
        review.uid = uid;
        review.atUid = request.getLong("atUid");
        review.toReviewId = request.getLong("toReviewId");
        review.content = content;
        review.reviewId = mState.newId();
        review.reviewTime = mState.now();
        Post post;
        synchronized (this) {
            post = post(posts, postId);
            reviews.add(review);
        }
        Object notice = commentNotice(commentType, review, request.getInt("type"), post);
        mState.people().commented(post.uid, uid, commentType, notice);
        if (review.atUid > 0 && review.atUid != post.uid) {
            mState.people().commented(review.atUid, uid, commentType, notice);
        }
        AdoptMateReviewResultBean bean = new AdoptMateReviewResultBean();
        bean.reviewId = review.reviewId;
        bean.toReviewId = review.toReviewId;
        return bean;
    }

    /** The writer of a review, or the owner of its post, may delete it. */
    private Boolean delReview(CommonRequest request, Map<Long, Post> posts, List<Review> reviews) throws ApiError {
        long uid = request.requireUid();
        long reviewId = request.getLong("reviewId");
        synchronized (this) {
            for (Iterator<Review> it = reviews.iterator(); it.hasNext(); ) {
                Review review = it.next();
                if (review.reviewId == reviewId) {
                    Post post = posts.get(review.postId);
                    if (review.uid != uid && (post == null || post.uid != uid)) {
                        throw new ApiError(NO_DELETE_COMMENT_PERMISSION, "not your review");
                    }
                    it.remove();
                    return Boolean.TRUE;
                }
            }
        }
        throw new ApiError(ApiError.PARAMS_EXCEPTION, "no such review");
    }

    private AdoptMateReviewListBean reviewList(CommonRequest request, Map<Long, Post> posts, List<Review> reviews, long postId) throws ApiError {
        AdoptMateReviewListBean bean = new AdoptMateReviewListBean();
        List<Review> matches = new ArrayList<Review>();
        synchronized (this) {
            post(posts, postId);
            for (Review review : reviews) {
                if (review.postId == postId) {
                    matches.add(review);
                }
            }
        }
        PetsState.sortNewestFirst(matches, r -> r.reviewTime);
        bean.reviews = new ArrayList<AdoptMateReviewBean>();
        for (Review review : PetsState.pageByTime(matches, r -> r.reviewTime, request.getLong("time"), request.getInt("pageSize"), bean)) {
            AdoptMateReviewBean item = new AdoptMateReviewBean();
            item.reviewId = review.reviewId;
            item.toReviewId = review.toReviewId;
            item.content = review.content;
            item.reviewTime = review.reviewTime;
            item.user = mState.user(review.uid);
            item.atUser = review.atUid > 0 ? mState.user(review.atUid) : null;
            bean.reviews.add(item);
        }
        return bean;
    }

    private static Object commentNotice(int commentType, Review review, int reviewType, Post post) {
        String url = post.imageUrls.isEmpty() ? null : post.imageUrls.get(0);
        if (commentType == PetsState.COMMENT_ADOPT) {
            UserAdoptCommentBean bean = new UserAdoptCommentBean();
            bean.reviewId = review.reviewId;
            bean.content = review.content;
            bean.createTime = review.reviewTime;
            bean.reviewType = reviewType;
            bean.adoptId = post.id;
            bean.url = url;
            return bean;
        }
        UserMateCommentBean bean = new UserMateCommentBean();
        bean.reviewId = review.reviewId;
        bean.content = review.content;
        bean.createTime = review.reviewTime;
        bean.reviewType = reviewType;
        bean.mateId = post.id;
        bean.url = url;
        return bean;
    }

    private static IdBean idBean(long id) {
        IdBean bean = new IdBean();
        bean.id = id;
        return bean;
    }
}
