/*
 * Turns redirect URIs into screen launches. The constructor builds one CommandRouter with a
 * UriDriver and registers twenty-odd inner handler classes; each class names a URI group with
 * @HandlerAlias, and each of its methods names a command with @CommandAlias. executeCommand
 * rewrites one legacy URI and hands the string to the router, which picks the handler method by
 * alias and fills its @ParamAlias arguments. Every handler reads the same weakly held Activity and
 * does nothing when it has been collected. Some commands also reset the task to MainActivity and
 * then post delayed EventBus events to pick a section inside it.
 */
package callara.client.android.petstar.commandhandler;

import android.app.Activity;

import callara.client.android.commandrouter.CommandHandler;
import callara.client.android.commandrouter.CommandRouter;
import callara.client.android.commandrouter.CommandRouterBuilder;
import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinAccountActivity;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.coin.InviteCodeTaskDetailActivity;
import callara.client.android.petstar.ui.event.JumpToAttentionSharesEvent;
import callara.client.android.petstar.ui.event.JumpToChoiceSharesEvent;
import callara.client.android.petstar.ui.event.JumpToMallEvent;
import callara.client.android.petstar.ui.event.JumpToRecommendSharesEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.face.FaceCenterActivity;
import callara.client.android.petstar.ui.face.FaceDetailActivity;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.hardware.beibei.HardwareMainActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.moments.MomentsListActivity;
import callara.client.android.petstar.ui.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.news.NewsActivity;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.party.PartyDetailDebateAcivity;
import callara.client.android.petstar.ui.party.PartyDetailVoteAcivity;
import callara.client.android.petstar.ui.party.PartyTextDetailAcivity;
import callara.client.android.petstar.ui.party.PartyWeeklyDetailActivity;
import callara.client.android.petstar.ui.party.SharePartyActivity;
import callara.client.android.petstar.ui.party.SharePartyDetailAcivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.person.me.MyAddressListActivity;
import callara.client.android.petstar.ui.person.me.MyFavoritesActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.person.me.MyPosterListActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopDetailActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopMainActivity;
import callara.client.android.petstar.ui.services.game.GameActivity;
import callara.client.android.petstar.ui.services.game.GameDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpClassifyActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpPublishActivity;
import callara.client.android.petstar.ui.services.help.ExpertSpaceActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.services.mate.MatePetActivity;
import callara.client.android.petstar.ui.services.tools.AgeConvertActivity;
import callara.client.android.petstar.ui.services.tools.BreedWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.services.tools.DiseaseWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.services.tools.DrugsDosageActivity;
import callara.client.android.petstar.ui.services.tools.ToolsTypeActivity;
import callara.client.android.petstar.ui.services.tools.WeightManagerActivity;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.petstar.ui.setting.invite.InviteFriendActivity;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;
import callara.client.android.petstar.ui.shares.BoysAndGirlsActivity;
import callara.client.android.petstar.ui.shares.DayRankActivity;
import callara.client.android.petstar.ui.shares.FindFriendsActivity;
import callara.client.android.petstar.ui.shares.FriendsLikePetsActivity;
import callara.client.android.petstar.ui.shares.LatestShareActivity;
import callara.client.android.petstar.ui.shares.NearPetsActivity;
import callara.client.android.petstar.ui.shares.NewComerPetsActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.shares.ShareRankActivity;
import callara.client.android.petstar.ui.shares.StarAndPetsActivity;
import callara.client.android.petstar.ui.study.StudyDetailActivity;
import callara.client.android.petstar.ui.study.StudyImageTextActivity;
import callara.client.android.petstar.ui.study.StudyVideoDetailActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.lang.ref.WeakReference;

/**
 * Each handler is a non-static inner class, so all handlers share this instance's mActivityRef and
 * can only be created through an outer instance, as the constructor does.
 */
public class YourPetCommandHandlers implements CommandHandlers {

    /**
     * Held weakly so the router and its handlers do not keep the Activity alive. Every command
     * calls get() first and, once the Activity is collected, silently does nothing.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * Built once in the constructor and never reassigned. Every registered handler stays bound to
     * the Activity passed in at construction, not to whatever Activity is in front later.
     */
    private CommandRouter mCommandRouter;

    /**
     * The Activity given here is used by all later commands to start screens, and
     * WebViewCommandHandler finishes it. Create a new instance if commands must act on a different
     * Activity.
     */
    public YourPetCommandHandlers(Activity activity) {
        this.mActivityRef = new WeakReference<Activity>(activity);
        // Registration order only groups the handlers. Each handler alias differs, so order does
        // not decide routing. A new handler class has no effect until it is added here, and a
        // command alias only needs to be unique within its own handler: "open" exists under both
        // "html" and "shop".
        this.mCommandRouter = new CommandRouterBuilder()
                .setDriver(new UriDriver())

                //用户
                .addCommandHandler(new UserCommandHandler())
                .addCommandHandler(new FriendCommandHandler())

                //宠物
                .addCommandHandler(new PetCommandHandler())

                //秀场
                .addCommandHandler(new ShareCommandHandler())
                .addCommandHandler(new StoreCommandHandler())
                .addCommandHandler(new GoodsCommandHandler())


                //帮助
                .addCommandHandler(new HelpCommandHandler())
                .addCommandHandler(new NewsCommandHandler())
                .addCommandHandler(new PartysCommandHandler())
                .addCommandHandler(new InviteFriendCommandHandler())

                //饲养
                .addCommandHandler(new ToolCommandHandler())

                //百科
                .addCommandHandler(new WikiCommandHandler())
                .addCommandHandler(new RankCommandHandler())
                .addCommandHandler(new MapsCommandHandler())
                .addCommandHandler(new ShopCommandHandler())
                .addCommandHandler(new BusinessCommandHandler())
                .addCommandHandler(new GameCommandHandler())
                .addCommandHandler(new OpenCommandHandler())
                .addCommandHandler(new AdoptCommandHandler())
                .addCommandHandler(new MateCommandHandler())
                .addCommandHandler(new NoticeCommandHandler())
                .addCommandHandler(new CircleCommandHandler())
                .addCommandHandler(new ThemeCommandHandler())
                .addCommandHandler(new SchoolCommandHandler())
                .addCommandHandler(new WebViewCommandHandler())
                .addGeneralValueConverters()
                .build();
    }

    /**
     * The tag passed to the router is always null, so the Object tag parameter every handler
     * method takes is always null on this path. The return value is whatever the router reports
     * for the URI.
     */
    @Override
    public boolean executeCommand(String redirectUrl) {
        // The device index URL is routed to the "deviceindex" command of the pet handler
        if ("youchong://pet/device/index".equals(redirectUrl)) {
            redirectUrl = "youchong://pet/deviceindex";
        }
        // The router resolves the handler from the URI and calls the matching method with
        // converted parameters. Any screen is started from inside that call.
        return mCommandRouter.executeCommand(null, redirectUrl);
    }

    /**
     * Always returns false. This object keeps no navigation state of its own that a back press
     * could unwind.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }


    /**
     * "theme" group. Its single "list" command opens the theme list screen.
     */
    @HandlerAlias("theme")
    public class ThemeCommandHandler extends CommandHandler {

        @CommandAlias("list")
        public void list(Object tag) {
            if (mActivityRef.get() != null) {
                ThemeListActivity.launch(mActivityRef.get());
            }
        }
    }

    /**
     * "html" group. Its "open" command shows the given url in PublicWebViewActivity, just like the
     * "open" command under "shop".
     */
    @HandlerAlias("html")
    public class OpenCommandHandler extends CommandHandler {

        /**
         * The url is passed through as received, with no check for null or empty.
         */
        @CommandAlias("open")
        public void open(Object tag, @ParamAlias("url") String url) {
            if (mActivityRef.get() != null) {
                PublicWebViewActivity.launch(mActivityRef.get(), url, "");
            }
        }
    }

    /**
     * "pet" group. "deviceindex" is also reached through the legacy "device/index" URI that
     * executeCommand rewrites.
     */
    @HandlerAlias("pet")
    public class PetCommandHandler extends CommandHandler {

        @CommandAlias("add")
        public void add(Object tag) {
            if (mActivityRef.get() != null) {
                AddPetActivity.launch(mActivityRef.get());
            }
        }

        /**
         * petId and uid are forwarded in that order, with null as the last argument to
         * PetSpaceActivity.launch.
         */
        @CommandAlias("info")
        public void info(Object tag, @ParamAlias("petId") long petId,
                         @ParamAlias("uid") long uid) {
            if (mActivityRef.get() != null) {
                PetSpaceActivity.launch(mActivityRef.get(), petId, uid, null);
            }
        }

        @CommandAlias("deviceindex")
        public void deviceindex(Object tag) {
            if (mActivityRef.get() != null) {
                HardwareMainActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("list")
        public void list(Object tag) {
            if (mActivityRef.get() != null) {
                MyPetListActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("newList")
        public void newList(Object tag) {
            if (mActivityRef.get() != null) {
                NewComerPetsActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("nears")
        public void nears(Object tag) {
            if (mActivityRef.get() != null) {
                NearPetsActivity.launch(mActivityRef.get());
            }
        }

        /**
         * "knowledge" opens ToolsTypeActivity, the same tool screen family the "tool" group uses.
         */
        @CommandAlias("knowledge")
        public void knowledge(Object tag) {
            if (mActivityRef.get() != null) {
                ToolsTypeActivity.launch(mActivityRef.get());
            }
        }
    }

    /**
     * "game" group, with a game list and a detail by gameId.
     */
    @HandlerAlias("game")
    public class GameCommandHandler extends CommandHandler {

        /**
         * The command the URI names is "list". The Java method name index plays no part in
         * routing, because the alias decides.
         */
        @CommandAlias("list")
        public void index(Object tag) {
            if (mActivityRef.get() != null) {
                GameActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("info")
        public void info(Object tag, @ParamAlias("gameId") long gameId) {
            if (mActivityRef.get() != null) {
                GameDetailActivity.launch(mActivityRef.get(), gameId);
            }
        }
    }

    /**
     * "business" group. "index" opens ShopMainActivity, and "info" opens ShopDetailActivity for
     * one businessId with null as the extra argument.
     */
    @HandlerAlias("business")
    public class BusinessCommandHandler extends CommandHandler {

        @CommandAlias("index")
        public void index(Object tag) {
            if (mActivityRef.get() != null) {
                ShopMainActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("info")
        public void info(Object tag, @ParamAlias("businessId") long businessId) {
            if (mActivityRef.get() != null) {
                ShopDetailActivity.launch(mActivityRef.get(), businessId, null);
            }
        }
    }

    /**
     * "circle" group: a circle by id, a single post, the circle list, and "homePage", which resets
     * to MainActivity's mall section.
     */
    @HandlerAlias("circle")
    public class CircleCommandHandler extends CommandHandler {

        @CommandAlias("info")
        public void info(Object tag, @ParamAlias("circleId") long circleId) {
            if (mActivityRef.get() != null) {
                MomentsDetailActivity.launch(mActivityRef.get(), circleId);
            }
        }

        /**
         * The URI declares postId before circleId, but launch takes circleId first, then postId,
         * then false. Keep this mapping if either signature changes.
         */
        @CommandAlias("postInfo")
        public void postInfo(Object tag, @ParamAlias("postId") long postId,
                             @ParamAlias("circleId") long circleId) {
            if (mActivityRef.get() != null) {
                MomentsPostDetailActivity.launch(mActivityRef.get(), circleId,
                        postId, false);
            }
        }

        @CommandAlias("homePage")
        public void homePage(Object tag) {
            if (mActivityRef.get() != null) {
                // Launch comes before closeExcept. The referenced Activity may itself be closed by
                // the next call, so it must still be usable when MainActivity is launched from it.
                MainActivity.launchToMall(mActivityRef.get());
                // Asks ActivitiesHelper to close the tracked activities other than MainActivity,
                // so the mall section ends up on top of a bare MainActivity stack.
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            }
        }

        @CommandAlias("list")
        public void list(Object tag) {
            if (mActivityRef.get() != null) {
                MomentsListActivity.launch(mActivityRef.get());
            }
        }
    }

    /**
     * "notice" group, with one "info" command that shows a pet notice of a given type.
     */
    @HandlerAlias("notice")
    public class NoticeCommandHandler extends CommandHandler {

        @CommandAlias("info")
        public void info(Object tag, @ParamAlias("petId") long petId,
                         @ParamAlias("type") int type) {
            // The parameters are declared petId then type, but DisplayNoticeActivity.launch takes
            // type first and petId second.
            if (mActivityRef.get() != null) {
                DisplayNoticeActivity.launch(mActivityRef.get(), type,
                        petId);
            }
        }
    }

    /**
     * "mate" group: the mating list, or one entry by mateId.
     */
    @HandlerAlias("mate")
    public class MateCommandHandler extends CommandHandler {

        @CommandAlias("list")
        public void list(Object tag) {
            if (mActivityRef.get() != null) {
                MatePetActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("info")
        public void info(Object tag, @ParamAlias("mateId") long mateId) {
            if (mActivityRef.get() != null) {
                MateDetailActivity.launch(mActivityRef.get(), mateId);
            }
        }
    }

    /**
     * "adopt" group: the adoption list, or one entry by adoptId.
     */
    @HandlerAlias("adopt")
    public class AdoptCommandHandler extends CommandHandler {

        @CommandAlias("list")
        public void list(Object tag) {
            if (mActivityRef.get() != null) {
                AdoptPetActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("info")
        public void info(Object tag, @ParamAlias("adoptId") long adoptId) {
            if (mActivityRef.get() != null) {
                AdoptDetailActivity.launch(mActivityRef.get(), adoptId);
            }
        }
    }

    /**
     * "shop" group. "index" moves to the mall inside MainActivity, and "open" shows a url in the
     * public web view.
     */
    @HandlerAlias("shop")
    public class ShopCommandHandler extends CommandHandler {

        @CommandAlias("index")
        public void index(Object tag) {
            if (mActivityRef.get() != null) {
                // Same reset sequence as circle homePage: launch MainActivity to the mall first,
                // then close everything else while the Activity reference is still valid.
                MainActivity.launchToMall(mActivityRef.get());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                // JumpToMallEvent is posted on the main thread 200 ms later rather than inline, so
                // it follows the launch and the closing of the other activities instead of racing
                // them within the same call.
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToMallEvent());
                    }
                }, 200);
            }
        }

        /**
         * Identical to html/open: the url goes to PublicWebViewActivity unchanged.
         */
        @CommandAlias("open")
        public void open(Object tag, @ParamAlias("url") String url) {
            if (mActivityRef.get() != null) {
                PublicWebViewActivity.launch(mActivityRef.get(), url, "");
            }
        }
    }

    /**
     * "maps" group, which opens face screens: FaceDetailActivity for one mapsId,
     * FaceCenterActivity for the list.
     */
    @HandlerAlias("maps")
    public class MapsCommandHandler extends CommandHandler {

        @CommandAlias("info")
        public void info(Object tag, @ParamAlias("mapsId") long mapsId) {
            if (mActivityRef.get() != null) {
                FaceDetailActivity.launch(mActivityRef.get(), mapsId);
            }
        }

        @CommandAlias("list")
        public void list(Object tag) {
            if (mActivityRef.get() != null) {
                FaceCenterActivity.launch(mActivityRef.get());
            }
        }
    }

    /**
     * "rank" group. "day" chooses between a dated ranking and the ranking tabs, and "history"
     * opens the history tab.
     */
    @HandlerAlias("rank")
    public class RankCommandHandler extends CommandHandler {

        /**
         * A positive date opens DayRankActivity for that date. Zero or a negative value opens
         * ShareRankActivity on its TAP_DAY tab. For example, date=1 goes to DayRankActivity, while
         * date=0 goes to the day tab.
         */
        @CommandAlias("day")
        public void day(Object tag, @ParamAlias("date") long date) {
            if (mActivityRef.get() != null) {
                if (date > 0) {
                    DayRankActivity.launch(mActivityRef.get(), date);
                } else {
                    ShareRankActivity.launch(mActivityRef.get(), ShareRankActivity.TAP_DAY);
                }
            }
        }

        /**
         * Same ShareRankActivity as the fallback in "day", but opened on TAP_HISTORY.
         */
        @CommandAlias("history")
        public void history(Object tag) {
            if (mActivityRef.get() != null) {
                ShareRankActivity.launch(mActivityRef.get(), ShareRankActivity.TAP_HISTORY);
            }
        }
    }

    /**
     * "baike" group. "breed" and "disease" each open a race-choice screen for the matching wiki.
     */
    @HandlerAlias("baike")
    public class WikiCommandHandler extends CommandHandler {

        @CommandAlias("breed")
        public void breed(Object tag) {
            if (mActivityRef.get() != null) {
                BreedWikiChoiceRaceActivity.launch(mActivityRef.get());

            }
        }

        @CommandAlias("disease")
        public void disease(Object tag) {
            if (mActivityRef.get() != null) {
                DiseaseWikiChoiceRaceActivity.launch(mActivityRef.get());

            }
        }
    }

    /**
     * "tool" group. Each command opens one calculator or record screen and takes no parameters.
     */
    @HandlerAlias("tool")
    public class ToolCommandHandler extends CommandHandler {

        @CommandAlias("weightTest")
        public void weightTest(Object tag) {
            if (mActivityRef.get() != null) {

                WeightManagerActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("ageConvert")
        public void ageConvert(Object tag) {
            if (mActivityRef.get() != null) {

                AgeConvertActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("medicineCalculate")
        public void medicineCalculate(Object tag) {
            if (mActivityRef.get() != null) {

                DrugsDosageActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("tallyBook")
        public void tallyBook(Object tag) {
            if (mActivityRef.get() != null) {

                TallyMainActivity.launch(mActivityRef.get());
            }
        }
    }

    /**
     * "invite" group. "friend" opens InviteFriendActivity.
     */
    @HandlerAlias("invite")
    public class InviteFriendCommandHandler extends CommandHandler {

        @CommandAlias("friend")
        public void friend(Object tag) {
            if (mActivityRef.get() != null) {
                InviteFriendActivity.launch(mActivityRef.get());
            }
        }
    }

    /**
     * "activity" group. "info" chooses a detail screen by type, "list" opens SharePartyActivity,
     * and "my" opens it through launchToFeedParty.
     */
    @HandlerAlias("activity")
    public class PartysCommandHandler extends CommandHandler {

        /**
         * activityId is passed unchanged to whichever detail screen the type selects.
         */
        @CommandAlias("info")
        public void info(Object tag, @ParamAlias("activityId") long activityId,
                         @ParamAlias("type") int type) {
            if (mActivityRef.get() != null) {
                // Type 0 and type 2 both open SharePartyDetailAcivity. Type 1 opens the weekly
                // detail, 3 the text detail, 4 the vote detail and 5 the debate detail. Any other
                // type, such as 6 or -1, matches no case and nothing opens.
                switch (type) {
                    case 0: {
                        SharePartyDetailAcivity.launch(mActivityRef.get(), activityId);
                    }
                    break;
                    case 1: {
                        PartyWeeklyDetailActivity.launch(mActivityRef.get(), activityId);
                    }
                    break;
                    case 2: {
                        SharePartyDetailAcivity.launch(mActivityRef.get(), activityId);
                    }
                    break;
                    case 3:
                        PartyTextDetailAcivity.launch(mActivityRef.get(), activityId);
                        break;
                    case 4:
                        PartyDetailVoteAcivity.launch(mActivityRef.get(), activityId);
                        break;
                    case 5:
                        PartyDetailDebateAcivity.launch(mActivityRef.get(), activityId);
                        break;
                }

            }
        }

        @CommandAlias("list")
        public void list(Object tag) {
            if (mActivityRef.get() != null) {
                SharePartyActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("my")
        public void my(Object tag) {
            if (mActivityRef.get() != null) {
                SharePartyActivity.launchToFeedParty(mActivityRef.get());
            }
        }
    }

    /**
     * "webView" group. Its only command closes the Activity this router was built with.
     */
    @HandlerAlias("webView")
    public class WebViewCommandHandler extends CommandHandler {

        /**
         * Finishes the Activity held in mActivityRef, whatever screen that is. It does not close
         * the newest screen started by another command.
         */
        @CommandAlias("close")
        public void close(Object tag) {
            if (mActivityRef.get() != null) {
                mActivityRef.get().finish();
            }
        }
    }

    /**
     * "school" group. "newsInfo" picks a study screen from showType.
     */
    @HandlerAlias("school")
    public class SchoolCommandHandler extends CommandHandler {

        /**
         * The URI command is "newsInfo", while the method is named info. Routing goes by the
         * alias.
         */
        @CommandAlias("newsInfo")
        public void info(Object tag, @ParamAlias("newsId") long newsId,
                         @ParamAlias("showType") int showType) {
            // showType 0 or 1 opens StudyDetailActivity, 2 opens StudyImageTextActivity, and 3 or
            // 4 opens StudyVideoDetailActivity. Any other value, for example 5, opens nothing.
            // Unlike the other handlers, this method launches without first reading the reference
            // for null.
            if(showType == 1 || showType == 0){
                StudyDetailActivity.launch(mActivityRef.get(), newsId);
            }else if(showType == 2){
                StudyImageTextActivity.launch(mActivityRef.get(), newsId);
            }else if(showType == 3 || showType == 4){
                StudyVideoDetailActivity.launch(mActivityRef.get(), newsId);
            }

        }
    }

    /**
     * "news" group. "info" picks a news screen by NewsBean show type and records the id as read;
     * "list" opens NewsActivity.
     */
    @HandlerAlias("news")
    public class NewsCommandHandler extends CommandHandler {

        /**
         * newsId drives the native screens, while redirectUrl is used only by the magazine and web
         * show types.
         */
        @CommandAlias("info")
        public void info(Object tag, @ParamAlias("newsId") long newsId,
                         @ParamAlias("showType") int showType, @ParamAlias("redirectUrl") String redirectUrl,
                         @ParamAlias("openType") int openType) {
            if (mActivityRef.get() != null) {
                // HTML text, multi-image and video types open native screens by newsId, each with
                // false as the third argument. Both video constants open the same video screen.
                if (showType == NewsBean.TYPE_HTML_TEXT) {
                    NewsDetailActivity.launch(mActivityRef.get(), newsId, false);
                } else if (showType == NewsBean.TYPE_MULTI_IMAGE_TEXT) {
                    NewsImageTextActivity.launch(mActivityRef.get(), newsId, false);
                } else if (showType == NewsBean.TYPE_VIDEO || showType == NewsBean.TYPE_VIDEO_BIG) {
                    NewsVideoDetailActivity.launch(mActivityRef.get(), newsId, false);
                }else if(showType == NewsBean.TYPE_MAGAZINE || showType == NewsBean.TYPE_MAGAZINE_ARTICAL){
                    PublicWebViewFullScreenActivity.launch(mActivityRef.get(), redirectUrl, "");
                }else if (showType == NewsBean.TYPE_WEB){
                    PublicWebViewActivity.launch(mActivityRef.get(), redirectUrl, "");
                }
                // Runs after the branch whatever showType was, so a show type that opens no screen
                // still saves newsId as read for the current login account.
                NewsController.getInstance().saveReadNewsId(newsId, AccountManager.getInstance().getLoginAccount());
            }

        }

        @CommandAlias("list")
        public void list(Object tag) {
            if (mActivityRef.get() != null) {
                NewsActivity.launch(mActivityRef.get());
            }
        }

    }

    /**
     * "help" group: the expert-help index or category, publishing a question, one question, and an
     * expert's space.
     */
    @HandlerAlias("help")
    public class HelpCommandHandler extends CommandHandler {

        /**
         * type 0 opens the general ExpertHelpActivity. Any other value, including negatives, opens
         * ExpertHelpClassifyActivity with that type; for example, type=3 goes to the classify
         * screen with 3.
         */
        @CommandAlias("index")
        public void index(Object tag, @ParamAlias("type") int type) {
            if (mActivityRef.get() != null) {
                if (type == 0) {
                    ExpertHelpActivity.launch(mActivityRef.get());
                } else {
                    ExpertHelpClassifyActivity.launch(mActivityRef.get(),
                            type);
                }
            }
        }

        @CommandAlias("add")
        public void add(Object tag) {
            // The publish screen opens only when interceptAvatar() returns false. Because of &&,
            // interceptAvatar() is not called at all once the Activity has been collected.
            if (mActivityRef.get() != null && !InterceptUtils.interceptAvatar()) {
                ExpertHelpPublishActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("info")
        public void info(Object tag, @ParamAlias("helpId") long helpId) {
            if (mActivityRef.get() != null) {
                ExpertHelpDetailActivity.launch(mActivityRef.get(), helpId);
            }
        }

        @CommandAlias("expertDetail")
        public void expertDetail(Object tag, @ParamAlias("uid") long uid) {
            if (mActivityRef.get() != null) {
                ExpertSpaceActivity.launch(mActivityRef.get(), uid);
            }
        }
    }

    /**
     * "goods" group. "detail" opens a coin-shop item in the web view, and "diamondList" opens the
     * diamond charge screen.
     */
    @HandlerAlias("goods")
    public class GoodsCommandHandler extends CommandHandler {

        @CommandAlias("detail")
        public void detail(Object tag, @ParamAlias("goodsId") long goodsId) {
            if (mActivityRef.get() != null) {
                // Reads the current login account. Its coin balance becomes part of the detail
                // URL, so this command relies on an account being present.
                Account account = AccountManager.getInstance().getLoginAccount();
                // The URL is built from goodsId, the account's coin count, false and 0. The page
                // is shown under the title string pet_text_1295.
                String url = WebUrlConfig.getCoinShopDetailUrl(goodsId, account.getCoin(), false, 0);
                PublicWebViewActivity.launch(mActivityRef.get(), url, PetStringUtil.getString(R.string.pet_text_1295));
            }
        }

        @CommandAlias("diamondList")
        public void diamondList(Object tag) {
            if (mActivityRef.get() != null) {
                DiamondChargeActivity.launch(mActivityRef.get());
            }
        }
    }

    /**
     * "store" group. "index" resets to MainActivity's mall section with no follow-up event, unlike
     * shop/index.
     */
    @HandlerAlias("store")
    public class StoreCommandHandler extends CommandHandler {

        @CommandAlias("index")
        public void index(Object tag) {
            if (mActivityRef.get() != null) {
                MainActivity.launchToMall(mActivityRef.get());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            }
        }
    }

    /**
     * "share" group. "info" and "latest" open their own screens, while choice, recommend and
     * friend reset to MainActivity's show section and then select a tab through events.
     */
    @HandlerAlias("share")
    public class ShareCommandHandler extends CommandHandler {

        @CommandAlias("info")
        public void info(Object tag, @ParamAlias("shareId") long shareId) {
            if (mActivityRef.get() != null) {
                ShareDetailActivity.launch(mActivityRef.get(), shareId);
            }
        }

        @CommandAlias("latest")
        public void latest(Object tag) {
            if (mActivityRef.get() != null) {
                LatestShareActivity.launch(mActivityRef.get());
            }
        }

        /**
         * The same reset as shop/index, but toward the show section: launch first, then close the
         * other activities, then post events after a delay.
         */
        @CommandAlias("choice")
        public void choice(Object tag) {
            if (mActivityRef.get() != null) {
                MainActivity.launchToShow(mActivityRef.get());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                // Both events are posted from one Runnable 200 ms later on the main thread, after
                // the launch and the closing of the other activities.
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // JumpToShowEvent goes first, so subscribers see the section switch before
                        // the tab choice that follows it.
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToChoiceSharesEvent());
                    }
                }, 200);
            }
        }

        /**
         * Same sequence as "choice", ending with JumpToRecommendSharesEvent as the tab selection.
         */
        @CommandAlias("recommend")
        public void recommend(Object tag) {
            if (mActivityRef.get() != null) {
                MainActivity.launchToShow(mActivityRef.get());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToRecommendSharesEvent());
                    }
                }, 200);
            }
        }

        /**
         * Same sequence as "choice", ending with JumpToAttentionSharesEvent. This is the share
         * group's "friend", separate from the friend group below.
         */
        @CommandAlias("friend")
        public void friend(Object tag) {
            if (mActivityRef.get() != null) {
                MainActivity.launchToShow(mActivityRef.get());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                        EventBusUtil.getInstance().getCommonEventBus().post(new JumpToAttentionSharesEvent());
                    }
                }, 200);
            }
        }

    }

    /**
     * "friend" group: add a friend, find friends, and the friends' liked pets list.
     */
    @HandlerAlias("friend")
    public class FriendCommandHandler extends CommandHandler {

        @CommandAlias("add")
        public void add(Object tag) {
            if (mActivityRef.get() != null) {
                AddFriendActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("find")
        public void find(Object tag) {
            if (mActivityRef.get() != null) {
                FindFriendsActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("likes")
        public void likes(Object tag) {
            // Opens only when the Activity is alive and interceptAvatar() returns false, the same
            // gate as help/add.
            if (mActivityRef.get() != null && !InterceptUtils.interceptAvatar()) {
                FriendsLikePetsActivity.launch(mActivityRef.get());
            }
        }
    }

    /**
     * "user" group. Each command opens one account-related screen, some built from login account
     * fields.
     */
    @HandlerAlias("user")
    public class UserCommandHandler extends CommandHandler {

        /**
         * "edit" and "update" both open AccountInfoActivity, so either alias reaches the same
         * screen.
         */
        @CommandAlias("edit")
        public void edit(Object tag) {
            if (mActivityRef.get() != null) {
                AccountInfoActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Only uid reaches UserMessageActivity. The callback value is accepted from the URI but
         * never passed on.
         */
        @CommandAlias("chat")
        public void chat(Object tag, @ParamAlias("uid") long uid, @ParamAlias("callback") String callback) {
            if (mActivityRef.get() != null) {
                UserMessageActivity.launch(mActivityRef.get(), uid);
            }
        }

        @CommandAlias("detail")
        public void detail(Object tag, @ParamAlias("uid") long uid) {
            if (mActivityRef.get() != null) {
                UserSpaceActivity.launch(mActivityRef.get(),
                        uid, null);
            }
        }

        /**
         * Builds a ScoreTaskBean in memory and hands it to the invite-code task detail screen.
         */
        @CommandAlias("invite")
        public void invite(Object tag, @ParamAlias("coinCount") int coinCount) {
            // The bean is filled before the Activity check. When the Activity has been collected,
            // it is simply discarded.
            ScoreTaskBean taskBean = new ScoreTaskBean();
            taskBean.coinCount = coinCount;
            // The task name comes from string resource pet_text_517, not from the URI.
            taskBean.taskName = PetStringUtil.getString(R.string.pet_text_517);
            if (mActivityRef.get() != null) {
                InviteCodeTaskDetailActivity.launch(mActivityRef.get(), taskBean);
            }
        }

        /**
         * "level" opens a web page whose URL carries the login account's avatar URI, nickname,
         * active days, today's activity and auth flag.
         */
        @CommandAlias("level")
        public void level(Object tag) {
            // The account fields are read before the Activity check, so they are read even when
            // nothing will be launched.
            Account loginAccount = AccountManager.getInstance().getLoginAccount();
            String url = WebUrlConfig.getLevelUrl(loginAccount.getWebIconUri().toString(),
                    loginAccount.getNickName(), loginAccount.getActiveDay(),
                    loginAccount.getTodayActive(), loginAccount.isAuthFlag());
            if (mActivityRef.get() != null) {
                PublicWebViewActivity.launch(mActivityRef.get(), url, PetStringUtil.getString(R.string.pet_text_747));
            }
        }

        /**
         * "qrcod" is the alias exactly as spelled. A URI using "qrcode" would not match it.
         */
        @CommandAlias("qrcod")
        public void qrcod(Object tag, @ParamAlias("uid") long uid) {
            if (mActivityRef.get() != null) {
                // A uid of zero or below uses the no-argument launch; a positive uid is passed
                // with null as the extra argument. For example, uid=0 takes the first branch,
                // while uid=42 takes the second.
                if (uid <= 0) {
                    QRcodeActivity.launch(mActivityRef.get());
                } else {
                    QRcodeActivity.launch(mActivityRef.get(), uid,null);
                }
            }
        }

        @CommandAlias("message")
        public void message(Object tag) {
            if (mActivityRef.get() != null) {
                MessageChatsActivity.launch(mActivityRef.get());
            }
        }

        /**
         * Mode 1 opens the address list through launchFromExchangeOrder with addressId. Modes 0
         * and 2 open the plain list and ignore addressId. Any other mode, such as 3, opens
         * nothing.
         */
        @CommandAlias("delivery")
        public void delivery(Object tag,@ParamAlias("mode") int mode, @ParamAlias("addressId") long addressId) {
            if (mActivityRef.get() != null) {
                if(mode == 1){
                    MyAddressListActivity.launchFromExchangeOrder(mActivityRef.get(), addressId);
                }else{
                    if(mode == 2 || mode == 0){
                        MyAddressListActivity.launch(mActivityRef.get());
                    }
                }
            }
        }

        /**
         * Same screen as "edit". Both aliases are kept, so either URI works.
         */
        @CommandAlias("update")
        public void update(Object tag) {
            if (mActivityRef.get() != null) {
                AccountInfoActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("starList")
        public void starList(Object tag) {
            if (mActivityRef.get() != null) {
                StarAndPetsActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("boysAndGirls")
        public void boysAndGirls(Object tag) {
            if (mActivityRef.get() != null) {
                BoysAndGirlsActivity.launch(mActivityRef.get());
            }
        }

        /**
         * "gold" opens CoinTasksActivity, while "myAccount" below opens CoinAccountActivity.
         */
        @CommandAlias("gold")
        public void gold(Object tag) {
            if (mActivityRef.get() != null) {
                CoinTasksActivity.launch(mActivityRef.get());
            }
        }

        /**
         * The "help" command of the user group opens MyPosterListActivity. It is unrelated to the
         * "help" handler group.
         */
        @CommandAlias("help")
        public void help(Object tag) {
            if (mActivityRef.get() != null) {
                MyPosterListActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("collect")
        public void collect(Object tag) {
            if (mActivityRef.get() != null) {
                MyFavoritesActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("set")
        public void set(Object tag) {
            if (mActivityRef.get() != null) {
                SettingActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("myAccount")
        public void myAccount(Object tag) {
            if (mActivityRef.get() != null) {
                CoinAccountActivity.launch(mActivityRef.get());
            }
        }

        @CommandAlias("myGift")
        public void myGift(Object tag) {
            if (mActivityRef.get() != null) {
                MyGiftActivity.launch(mActivityRef.get());
            }
        }
    }
}
