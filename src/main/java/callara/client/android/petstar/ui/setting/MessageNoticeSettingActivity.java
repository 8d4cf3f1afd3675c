/*
 * Lets the logged-in user edit message notification switches: a master switch, sound and vibrate,
 * five notice categories and a show-details switch. onSafeCreate binds the views and loads their
 * state from the account before it attaches any listeners. Sound and vibrate are kept as local
 * account flags through saveLocal. The category, master and show-details switches are packed as
 * bits of the account's notice-setting int and sent by upload. Turning the master off remembers
 * the seven child states in fields, forces the children off and disables them; turning it on
 * restores and re-enables them.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;

/**
 * 消息通知
 */
public class MessageNoticeSettingActivity extends PetstarActivity{

    /**
     * Does nothing when activity is null; no extras are passed, since the screen reads everything
     * from the logged-in account.
     */
    public static void launch(Activity activity){
        if(activity != null){
            Intent intent = new Intent(activity, MessageNoticeSettingActivity.class);
            activity.startActivity(intent);
        }
    }

    private SwitchButton mAllCheckBox;
    private SwitchButton mShowDetailCheckBox;
    /**
     * This switch and the five after it, together with mSoundCheckBox, are the children that the
     * master switch forces off and disables; mShowDetailCheckBox is left out of that.
     */
    private SwitchButton mSoundCheckBox;
    private SwitchButton mVibrateCheckBox;
    private SwitchButton mNewMessageCheckBox;
    private SwitchButton mNewCommentCheckBox;
    private SwitchButton mNewLikeCheckBox;
    private SwitchButton mSystemCheckBox;
    private SwitchButton mHarassCheckBox;

    /**
     * Order matters: initAccountNoticeSetting sets the switch states before initListener attaches
     * listeners, so the initial setChecked calls do not run saveLocal or upload and do not send
     * the loaded values straight back.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_msg_notice);
        mAllCheckBox = (SwitchButton)findViewById(R.id.all_cb);
        mShowDetailCheckBox = (SwitchButton)findViewById(R.id.show_detail_cb);
        mSoundCheckBox = (SwitchButton)findViewById(R.id.sound_cb);
        mVibrateCheckBox = (SwitchButton)findViewById(R.id.vibrate_cb);
        mNewMessageCheckBox = (SwitchButton)findViewById(R.id.newmessage_cb);
        mNewCommentCheckBox = (SwitchButton)findViewById(R.id.newcomment_cb);
        mNewLikeCheckBox = (SwitchButton)findViewById(R.id.newlike_cb);
        mSystemCheckBox = (SwitchButton)findViewById(R.id.system_cb);
        mHarassCheckBox = (SwitchButton)findViewById(R.id.harass_cb);
        
        
        initTitleBar();
        initAccountNoticeSetting();
        initListener();
    }
    
    private void initListener(){
        mAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // Re-enabling restores the states remembered when the master was last turned off,
               // or the ones loaded in initAccountNoticeSetting if it has not been turned off
               // since.
               if(isChecked){
                   mSoundCheckBox.setChecked(mSoundCheckBoxIsCheck);
                   mVibrateCheckBox.setChecked(mVibrateCheckBoxIsCheck);
                   mNewMessageCheckBox.setChecked(mNewMessageCheckBoxIsCheck);
                   mNewCommentCheckBox.setChecked(mNewCommentCheckBoxIsCheck);
                   mNewLikeCheckBox.setChecked(mNewLikeCheckBoxIsCheck);
                   mSystemCheckBox.setChecked(mSystemCheckBoxIsCheck);
                   mHarassCheckBox.setChecked(mHarassCheckBoxIsCheck);
               }else{
                   // The snapshot must be taken before the forced-off calls below; in the other
                   // order every field would hold false and re-enabling would restore nothing.
                   mSoundCheckBoxIsCheck = mSoundCheckBox.isChecked();
                   mVibrateCheckBoxIsCheck = mVibrateCheckBox.isChecked();
                   mNewMessageCheckBoxIsCheck = mNewMessageCheckBox.isChecked();
                   mNewCommentCheckBoxIsCheck  = mNewCommentCheckBox.isChecked();
                   mNewLikeCheckBoxIsCheck = mNewLikeCheckBox.isChecked();
                   mSystemCheckBoxIsCheck =  mSystemCheckBox.isChecked();
                   mHarassCheckBoxIsCheck = mHarassCheckBox.isChecked();
                   
                   mSoundCheckBox.setChecked(false);
                   mVibrateCheckBox.setChecked(false);
                   mNewMessageCheckBox.setChecked(false);
                   mNewCommentCheckBox.setChecked(false);
                   mNewLikeCheckBox.setChecked(false);
                   mSystemCheckBox.setChecked(false);
                   mHarassCheckBox.setChecked(false);
               }
               // Children can only be edited while the master is on; mShowDetailCheckBox is not in
               // this list and stays usable.
               mSoundCheckBox.setEnabled(isChecked);
               mVibrateCheckBox.setEnabled(isChecked);
               mNewMessageCheckBox.setEnabled(isChecked);
               mNewCommentCheckBox.setEnabled(isChecked);
               mNewLikeCheckBox.setEnabled(isChecked);
               mSystemCheckBox.setEnabled(isChecked);
               mHarassCheckBox.setEnabled(isChecked);
               // Saves sound and vibrate locally and uploads the bitfield with the new master bit;
               // with the master off, the children were cleared above, so bits 0 to 4 go out as 0
               // and sound and vibrate are stored as false.
               saveLocal();
               upload();
            }
        });
        
       
        
        // Sound and vibrate are not part of the notice-setting int, so they only update the local
        // account flags and never call upload.
        mSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveLocal();
            }
        });
        mVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveLocal();
            }
        });
        // Each category switch re-uploads the whole bitfield, built from the current state of
        // every switch, not just the one that changed.
        mHarassCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                upload();
            }
        });
        mSystemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                upload();
            }
        });
        mNewLikeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                upload();
            }
        });
        mNewMessageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                upload();
            }
        });
        mNewCommentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                upload();
            }
        });
        // Show-details is uploaded like a category but is stored inverted; see upload.
        mShowDetailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                upload();
            }
        });
    }
    
    /**
     * Remembered child states, used to restore the children when the master is turned back on;
     * they last only as long as this activity instance and are not saved anywhere themselves.
     */
    private boolean mSoundCheckBoxIsCheck;
    private boolean mVibrateCheckBoxIsCheck;
    private boolean mNewMessageCheckBoxIsCheck;
    private boolean mNewCommentCheckBoxIsCheck;
    private boolean mNewLikeCheckBoxIsCheck;
    private boolean mSystemCheckBoxIsCheck;
    private boolean mHarassCheckBoxIsCheck;
    
    /**
     * Decodes the account's notice-setting int. In byte index 3, bits 0 to 5 map to harass,
     * system, new like, new comment, new message and master; bit 0 of byte index 2 is
     * show-details, read inverted. Example: if byte 3 has bits 0, 2 and 5 set and bit 0 of byte 2
     * is clear, then harass, new like, master and show-details are on and the rest are off.
     */
    private void initAccountNoticeSetting(){
        Account account = AccountManager.getInstance().getLoginAccount();
        int noticeSettingInt = account.getNoticeSetting();
        // Both bytes come from the same int2Bytes conversion, and upload writes back at the same
        // indexes, so the two methods must stay in step.
        byte noticeSetting = Helper.int2Bytes(noticeSettingInt)[3];
        byte noticeSettingDetail = Helper.int2Bytes(noticeSettingInt)[2];
        
        mHarassCheckBox.setChecked(BitUtils.checkBitValue(noticeSetting, 0));
        mSystemCheckBox.setChecked(BitUtils.checkBitValue(noticeSetting, 1));
        mNewLikeCheckBox.setChecked(BitUtils.checkBitValue(noticeSetting, 2));
        mNewCommentCheckBox.setChecked(BitUtils.checkBitValue(noticeSetting, 3));
        mNewMessageCheckBox.setChecked(BitUtils.checkBitValue(noticeSetting, 4));
        mAllCheckBox.setChecked(BitUtils.checkBitValue(noticeSetting, 5));
        // A set bit means details are hidden, so the switch shows the negation.
        mShowDetailCheckBox.setChecked(!BitUtils.checkBitValue(noticeSettingDetail, 0));
        
        //init account setting
        mSoundCheckBox.setChecked(account.isShowNoticeHasSound());
        // Sound and vibrate come from separate account flags, not from the bitfield.
        mVibrateCheckBox.setChecked(account.isShowNoticeHasVibrate());
        
        // The snapshot is taken before the master-off reset below, so re-enabling the master
        // restores the loaded values rather than false.
        mSoundCheckBoxIsCheck = mSoundCheckBox.isChecked();
        mVibrateCheckBoxIsCheck = mVibrateCheckBox.isChecked();
        mNewMessageCheckBoxIsCheck = mNewMessageCheckBox.isChecked();
        mNewCommentCheckBoxIsCheck  = mNewCommentCheckBox.isChecked();
        mNewLikeCheckBoxIsCheck = mNewLikeCheckBox.isChecked();
        mSystemCheckBoxIsCheck =  mSystemCheckBox.isChecked();
        mHarassCheckBoxIsCheck = mHarassCheckBox.isChecked();
        
        boolean checkAll = mAllCheckBox.isChecked();
        // With the master off, the children are shown off and disabled, mirroring the master-off
        // branch in initListener; nothing is saved or uploaded here because no listeners are
        // attached yet.
        if(!checkAll){
            mSoundCheckBox.setChecked(false);
            mVibrateCheckBox.setChecked(false);
            mNewMessageCheckBox.setChecked(false);
            mNewCommentCheckBox.setChecked(false);
            mNewLikeCheckBox.setChecked(false);
            mSystemCheckBox.setChecked(false);
            mHarassCheckBox.setChecked(false);
            mSoundCheckBox.setEnabled(false);
            mVibrateCheckBox.setEnabled(false);
            mNewMessageCheckBox.setEnabled(false);
            mNewCommentCheckBox.setEnabled(false);
            mNewLikeCheckBox.setEnabled(false);
            mSystemCheckBox.setEnabled(false);
            mHarassCheckBox.setEnabled(false);
        }
    }

    /**
     * Sets up a back-only title bar; the left view finishes the screen, with nothing left to save
     * because each switch change is saved or uploaded as it happens.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1228));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

    }
    
    /**
     * 保存设置到本地
     */
    private void saveLocal(){
        // Writes only sound and vibrate to the logged-in account and commits them with
        // updateToLoginAccount; the other switches go through upload.
        Account account = AccountManager.getInstance().getLoginAccount();
        account.setShowNoticeHasSound(mSoundCheckBox.isChecked());
        account.setShowNoticeHasVibrate(mVibrateCheckBox.isChecked());
        account.updateToLoginAccount();
    }
    
    /**
     * Starts from the account's current notice-setting int, so bits this screen does not own, such
     * as bits 6 and 7 of byte index 3 used by NewsSettingActivity, are kept. It then overwrites
     * bits 0 to 5 of byte index 3 and bit 0 of byte index 2 from the switches. Example: with
     * harass and master on, the others off and details shown, byte 3 has only bits 0 and 5 set and
     * bit 0 of byte 2 is cleared.
     */
    private void upload(){
        Account account = AccountManager.getInstance().getLoginAccount();
        int noticeSettingInt = account.getNoticeSetting();
        byte[] noticeSetting = Helper.int2Bytes(noticeSettingInt);
        
        if(mHarassCheckBox.isChecked()){
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 0, (byte)1);
        }else{
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 0, (byte)0);
        }
        if(mSystemCheckBox.isChecked()){
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 1, (byte)1);
        }else{
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 1, (byte)0);
        }
        if(mNewLikeCheckBox.isChecked()){
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 2, (byte)1);
        }else{
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 2, (byte)0);
        }
        if(mNewCommentCheckBox.isChecked()){
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 3, (byte)1);
        }else{
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 3, (byte)0);
        }
        if(mNewMessageCheckBox.isChecked()){
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 4, (byte)1);
        }else{
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 4, (byte)0);
        }
        if(mAllCheckBox.isChecked()){
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 5, (byte)1);
        }else{
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 5, (byte)0);
        }
        // Storage is inverted: showing details clears the bit and hiding them sets it, matching
        // the read in initAccountNoticeSetting.
        if(mShowDetailCheckBox.isChecked()){
            noticeSetting[2] = BitUtils.setBitValue(noticeSetting[2], 0, (byte)0);
        }else{
            noticeSetting[2] = BitUtils.setBitValue(noticeSetting[2], 0, (byte)1);
        }
        
        // Sends the rebuilt int through UserController. Only the error callback is overridden, and
        // it shows the error detail as a toast; the switches keep their new state on failure.
        UserController.getInstance().updateNoticeSetting(getLoginAccount(), Helper.bytes2Int(noticeSetting), new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }
}
