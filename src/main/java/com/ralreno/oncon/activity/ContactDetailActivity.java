/*
 * Shows one member's detail card, built from the "memberToDetail" intent extra, and wires its
 * dial, SMS, email, chat, invite, remark and friend actions. onCreate runs initController,
 * setContentView, initViews, setValues and setListeners in that order, because each later step
 * uses managers or views the earlier ones create. Staff info, the head bitmap, friend-circle items
 * and employee badges arrive from callbacks or worker threads and are posted to DetailHandler,
 * which updates the views. The mobile, friend, relationType, staffInfo and empBadgeData fields are
 * shared by the click handlers, friendListener and the handler cases.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.BadgeData;
import com.ralreno.oncon.data.EmpBadgeData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.enterprisecontact.StaffInfo;
import com.ralreno.oncon.data.enterprisecontact.StaffInfoItem;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ContactActionListener;
import unnamed.ImData;
import unnamed.RelationType;
import unnamed.StringUtil2;
import unnamed.CardDataManager;
import unnamed.AppUser;
import unnamed.DeviceInfo;
import unnamed.ApiResult;
import unnamed.ViewPagerAdapter;
import unnamed.NetworkUtils2;
import unnamed.LinkManFriendManager;
import unnamed.AppDataManager;
import unnamed.FcItem;
import unnamed.ContactManager;
import unnamed.ConfigConstants;
import unnamed.EnterpriseBadgeLoader;
import unnamed.UserSession;
import unnamed.CallDialogHelper;
import unnamed.ImageLoader;
import unnamed.InviteHelper;
import unnamed.SmsHelper;
import unnamed.UrlConfig;

public class ContactDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Request code used when the remark editor is started; onActivityResult matches on it to copy
     * the returned "remark" extra into friend.
     */
    public static final int REQUEST_EDIT_REMARK = 1001;
	/**
	 * Message what codes for DetailHandler; the worker threads and load callbacks post these so
	 * view changes run in handleMessage rather than on the calling thread.
	 */
	public static final int MSG_HEAD_LOADED = 7;
	public static final int MSG_FC_ITEMS = 15;
	public static final int MSG_STAFF_INFO = 19;
	public static final int MSG_BADGE_VISIBILITY = 20;
	public static final int MSG_EMP_BADGE = 21;
	public static final int MSG_SPARE = 22;

	public ViewPager viewPager;
	/**
	 * Pages for viewPager; initViews clears it and inflateContactPage adds the single contact
	 * page.
	 */
	public ArrayList<View> pageViews = new ArrayList<View>();

	/**
	 * Read from the intent in setValues; most click handlers and handler cases dereference it, so
	 * it must be set before they run.
	 */
	public MemberData member;
    /**
     * Friend-list entry whose mobile matches this card, or null when there is none. Its non-empty
     * remark replaces the member name in updateName, and its presence decides the add/cancel icon.
     */
    public LinkManFriend friend;
	/**
	 * Copied from member.mobile in bindPhoneNumbers only when that is non-empty, otherwise left
	 * null; used for friend matching, invites and the domain screen.
	 */
	public String mobile;
	public CallDialogHelper callController;
	public CardDataManager contactController;
    public LinkManFriendManager friendManager;
    /**
     * Starts as CONTACT and is recomputed in setValues from the current user's mobile and the
     * member's mobile; the chat/invite row and the title-right action depend on it.
     */
    public RelationType relationType = RelationType.CONTACT;
	public ContactManager staffInfoLoader;
	/**
	 * Set by showStaffInfo; its Im value lets MSG_BADGE_VISIBILITY hide the chat row for a
	 * CONTACT.
	 */
	public StaffInfo staffInfo;
	/**
	 * Set by the MSG_EMP_BADGE case; the badge row's click listener reads badgePageUrl from it and
	 * does nothing while it is null.
	 */
	public EmpBadgeData empBadgeData;
    /**
     * Registered in setListeners and removed in onDestroy; keeps friend and the add/cancel icon in
     * step with friend-list changes made anywhere.
     */
    public LinkManFriendManager.FriendListener friendListener = new LinkManFriendManager.FriendListener() {
        @Override
        public void onFriendAdded(LinkManFriend u) {
            if (u == null) {
                return;
            }
            // Matching is case-insensitive on the mobile string; when this card has no mobile,
            // mobile is null and equalsIgnoreCase returns false, so no entry ever matches.
            if (u.mobile.equalsIgnoreCase(mobile)) {
                setAddButtonState(true);
                friend = u;
            }
        }

        @Override
        public void onFriendUpdated(LinkManFriend u) {

        }

        @Override
        public void onFriendRemoved(LinkManFriend u) {
            if (u == null) {
                return;
            }
            if (u.mobile.equalsIgnoreCase(mobile)) {
                setAddButtonState(false);
                friend = null;
            }
        }

        @Override
        public void onFriendsLoaded(List<LinkManFriend> friends) {

            if (friends == null) {
                return;
            }

            // Takes the first entry whose mobile matches. When none does, friend becomes null, so
            // a reload that no longer contains this contact clears the remark and shows the add
            // icon again.
            LinkManFriend f = null;
            for (LinkManFriend u : friends) {
                if (u.mobile.equalsIgnoreCase(ContactDetailActivity.this.mobile)) {
                    f = u;
                    break;
                }
            }
            friend = f;
            // The name is refreshed because the newly found entry may carry a remark.
            ContactDetailActivity.this.updateName();
            setAddButtonState(f != null);
        }
    };

	public TitleView titleView;
	public ImageView pointer;
	public ImageView addTopContact;
	public ImageView remarkEdit;

	public HeadImageView headPic;
	public TextView nameTv;
	public TextView sexTv;
	public TextView empIdTv;
	public TextView positionTv;
	public TextView mobileTv;
	public TextView mobileView;
	public TextView officeTv;
	public TextView homeTv;
	public TextView emailTv;
	public TextView faxTv;
	public TextView chatOrInviteTv;
	public TextView inviteTextTv;
	public ImageView sendMsgMobile;
	public ImageView dialMobile;
	public ImageView fcItem1;
	public ImageView fcItem2;
	public ImageView fcItem3;
	public ImageView badgeItem1;
	public ImageView badgeItem2;
	public ImageView badgeItem3;
	public ImageView badgeItem4;

	public LinearLayout llMobile;
	public LinearLayout llOffice;
	public LinearLayout llHome;
	public LinearLayout llEmail;
	public LinearLayout llFax;
	public LinearLayout subContentLl;
	public LinearLayout chatOrInviteLayout;
	public LinearLayout personDomainLl;
	public View slipMobile;
	public View slipOffice;
	public View slipHome;
	public View slipEmail;
	public View slipFax;
	public LinearLayout userDetailLl;
	public LinearLayout llEmpBadge;
	public View slipEmpBadge;

	/**
	 * Created during construction, so it is bound to the thread that builds the activity; it
	 * reaches the activity through a weak reference.
	 */
	public DetailHandler handler = new DetailHandler(this);

	/**
	 * Static accessors and forwarders for the anonymous classes and the handler; each only reads a
	 * field, writes one or calls the matching instance method.
	 */
	public static String getMobile(ContactDetailActivity info) {
		return info.mobile;
	}

	public static TextView getInviteTextTv(ContactDetailActivity info) {
		return info.inviteTextTv;
	}

	public static LinearLayout getChatOrInviteLayout(ContactDetailActivity info) {
		return info.chatOrInviteLayout;
	}

	public static TitleView getTitleView(ContactDetailActivity info) {
		return info.titleView;
	}

	public static HeadImageView getHeadImageView(ContactDetailActivity info) {
		return info.headPic;
	}

	public static ImageView getFcItem1(ContactDetailActivity info) {
		return info.fcItem1;
	}

	public static ImageView getFcItem2(ContactDetailActivity info) {
		return info.fcItem2;
	}

	public static ImageView getFcItem3(ContactDetailActivity info) {
		return info.fcItem3;
	}

	public static LinearLayout getEmpBadgeLayout(ContactDetailActivity info) {
		return info.llEmpBadge;
	}

	public static View getSlipEmpBadge(ContactDetailActivity info) {
		return info.slipEmpBadge;
	}

	public static ImageView getBadgeItem1(ContactDetailActivity info) {
		return info.badgeItem1;
	}

	public static ImageView getBadgeItem2(ContactDetailActivity info) {
		return info.badgeItem2;
	}

	public static ImageView getBadgeItem3(ContactDetailActivity info) {
		return info.badgeItem3;
	}

	public static ImageView getBadgeItem4(ContactDetailActivity info) {
		return info.badgeItem4;
	}

	public static CardDataManager getContactController(ContactDetailActivity activity) {
		return activity.contactController;
	}

	public static DetailHandler getHandler(ContactDetailActivity v) {
		return v.handler;
	}

	public static MemberData getMemberData(ContactDetailActivity v) {
		return v.member;
	}

	public static TextView getMobileTv(ContactDetailActivity v) {
		return v.mobileTv;
	}

	public static TextView getMobileView(ContactDetailActivity v) {
		return v.mobileView;
	}

	public static EmpBadgeData getEmpBadgeData(ContactDetailActivity v) {
		return v.empBadgeData;
	}

	public static TextView getChatOrInviteTv(ContactDetailActivity activity) {
		return activity.chatOrInviteTv;
	}

	public static ImageView getSendMsgMobile(ContactDetailActivity v) {
		return v.sendMsgMobile;
	}

	public static void setFriendState(ContactDetailActivity v, boolean b) {
		v.setAddButtonState(b);
	}

	public static void refreshName(ContactDetailActivity v) {
		v.updateName();
	}

	public static void showFcImage(ContactDetailActivity v, FcItem item, ImageView im) {
		v.showFcImage(item, im);
	}

	public static void showStaffInfo(ContactDetailActivity v, StaffInfo info) {
		v.showStaffInfo(info);
	}

	public static void showBadgeImage(ContactDetailActivity v, BadgeData data, ImageView im) {
		v.showBadgeImage(data, im);
	}

	/**
	 * Stores the value on the activity and returns the same value.
	 */
	public static EmpBadgeData setEmpBadgeData(ContactDetailActivity v, EmpBadgeData empBadgeData) {
		v.empBadgeData = empBadgeData;
		return empBadgeData;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView has to come before initViews because findViewById searches the inflated
		// layout; initController comes first because setValues uses friendManager and
		// staffInfoLoader.
		super.onCreate(savedInstanceState);
		initController();
		setContentView(R.layout.activity_per_detail);
		initViews();
		setValues();
		setListeners();
	}

	/**
	 * Builds the helpers used later: the call dialog, the card data manager (its action callback
	 * does nothing), the staff-info loader taken from ImData, and the friend manager.
	 */
	public void initController(){
		callController = new CallDialogHelper(this);
		contactController = new CardDataManager(this, new ContactActionListener.Callback() {
			@Override
			public void onAction() {

			}
		});
		staffInfoLoader = ImData.getInstance().getUserManager();
        friendManager = new LinkManFriendManager(this);
	}

	public void initViews() {
		remarkEdit = (ImageView) findViewById(R.id.detail_remark_edit);
		headPic = (HeadImageView) findViewById(R.id.detail_headpic);
		nameTv = (TextView) findViewById(R.id.detail_name);
		sexTv = (TextView) findViewById(R.id.detail_sex);
		empIdTv = (TextView) findViewById(R.id.detail_empid);
		positionTv = (TextView) findViewById(R.id.detail_position);

		titleView = (TitleView) findViewById(R.id.per_detail_title);
		pointer = (ImageView) findViewById(R.id.per_detail_pointer);

		addTopContact = (ImageView) findViewById(R.id.per_detail_add_Top_contact);
		if (!ConfigConstants.SHOW_ADD_TOP_CONTACT) {
			addTopContact.setVisibility(View.GONE);
		}
		viewPager = (ViewPager) findViewById(R.id.vPager);
		// Clearing first keeps a repeated call from adding the contact page twice.
		pageViews.clear();
		// Must run before setAdapter: it fills pageViews and also binds every contact-page field
		// that setValues and setListeners use.
		inflateContactPage();
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);

		// Outside enterprise mode the right title image is hidden; onClick also ignores taps on
		// the right title unless enterprise mode is on.
		if (!ConfigConstants.ENABLE_ENTERPRISE_MODE) {
			titleView.setRightImgVisible(false);
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled or failed result is ignored, so friend keeps its old remark.
        if (resultCode!= Activity.RESULT_OK)
            return;

        if (requestCode == REQUEST_EDIT_REMARK) {
            // The remark editor was started with friend as its "data" extra; the edited remark is
            // written back here and shown through updateName.
            friend.remark = data.getStringExtra("remark");
            updateName();
        }
    }

	@Override
	public void onClick(View view) {
		// Views are dispatched by id, so a view whose id matches no branch does nothing beyond the
		// superclass handling.
		super.onClick(view);
		int id = view.getId();

		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.common_title_TV_right) {
			if (ConfigConstants.ENABLE_ENTERPRISE_MODE) {
				// The settings screen opens only for a CONTACT relation and receives the member's
				// mobile.
				if (RelationType.CONTACT.equals(relationType)) {
					Intent intent = new Intent(this, ContactDetailRightSettingActivity.class);
					intent.putExtra("mobile", this.member.mobile);
					startActivity(intent);
				}
			}
		} else if (id == R.id.detail_dial_mobile) {
			if (StringUtil2.isEmpty(member.mobile)) {
				toastToMessage(R.string.detail_no_phone_number);
				return;
			}

			// Without the call dialog the number is dialled at once. With it, the relation is
			// computed again: a CONTACT gets the dialog with name, mobile and visibility flag, any
			// other relation dials only when visible equals "0", and for other visible values the
			// tap does nothing.
			if (!ConfigConstants.ENABLE_CALL_DIALOG) {
				DeviceInfo.dial(this, member.mobile);
			} else {
				if (RelationType.CONTACT.equals(new RelationType(this, UserSession.getInstance().getUserMobile())
						.getRelationType(member.mobile))) {
					callController.showCallDialog(member.name,
							member.mobile, Boolean.valueOf(member.isVisible()));
				} else if ("0".equals(this.member.visible)) {
					DeviceInfo.dial(this, member.mobile);
				}
			}
		} else if (id == R.id.detail_sendmsg_mobile) {
			if (StringUtil2.isEmpty(member.mobile)) {
				toastToMessage(R.string.detail_no_phone_number);
				return;
			}

			SmsHelper.sendSms(ContactDetailActivity.this, member.mobile, "");
		} else if (id == R.id.detail_dial_office) {

			if (StringUtil2.isEmpty(member.office)) {
				toastToMessage(R.string.detail_no_office_number);
				return;
			}

			String office = member.office;
			// Everything from "ext" onward is dropped before dialling; "5551234ext12" becomes
			// "5551234", and spaces before "ext" stay in the number.
			if (office.indexOf("ext") >= 0) {
				office = office.substring(0, office.indexOf("ext"));
			}

			DeviceInfo.dial(this, office);

		} else if (id == R.id.detail_dial_home) {

			if (StringUtil2.isEmpty(member.getHome())) {
				toastToMessage(R.string.detail_no_home_number);
				return;
			}

			String home = member.getHome();
			if (home.indexOf("ext") >= 0) {
				home = home.substring(0, home.indexOf("ext"));
			}
			DeviceInfo.dial(this, home);

		} else if (id == R.id.detail_send_email) {

			try {
				// If no installed app handles the mailto intent, startActivity throws and the
				// failure toast is shown instead.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + member.email)));
			} catch (Exception e) {
				toastToMessage(R.string.send_mail_fail);
			}

		} else if (id == R.id.per_detail_TV_ChatOrInvite_layout) {
			// A tap on the whole row always opens chat; only a tap on the label itself chooses
			// between chat and invite.
			Intent intent = new Intent(this, IMMessageListActivity.class);
			intent.putExtra("data", member.mobile);
			startActivity(intent);
		} else if (id == R.id.per_detail_TV_ChatOrInvite) {
			TextView chatOrInviteTV = (TextView) view;
			// The label text is compared with the localized strings, so the result follows
			// whatever MSG_BADGE_VISIBILITY last set; any other text makes the tap do nothing.
			if (chatOrInviteTV.getText().equals(getString(R.string.chat))) {
				Intent intent = new Intent(this, IMMessageListActivity.class);
				intent.putExtra("data", member.mobile);
				startActivity(intent);
			} else if (chatOrInviteTV.getText().equals(getString(R.string.invite))) {
				InviteHelper.getInstance(this).sendInvite(mobile);
			}
		} else if (id == R.id.detail_headpic) {
			// Opens the enlarged head picture for this mobile with a slide animation.
			Intent intent = new Intent(this, HeadBigActivity.class);
			intent.putExtra("data", member.mobile);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left_top, R.anim.slide_out_left);
		} else if (id == R.id.per_detail_add_Top_contact) {
            // The field is copied so the add/remove choice is fixed at tap time. The callbacks
            // only change the icon; friend itself is set or cleared in friendListener.
            LinkManFriend f = friend;
            if (f == null) {
                friendManager.addFriend(mobile, member.name, new LinkManFriendManager.AddCallback() {
                    @Override
                    public void onResult(boolean b) {
                        if (b) {
                            setAddButtonState(true);
                        }
                    }
                });
            } else {
                friendManager.removeFriend(f.id, new LinkManFriendManager.RemoveCallback() {
                    @Override
                    public void onResult(boolean b) {
                        if (b) {
                            setAddButtonState(false);
                        }
                    }
                });
            }
		} else if (id == R.id.detail_remark_edit) {
            // Opens the linkman editor in "edit" mode for the current friend; the result comes
            // back in onActivityResult under REQUEST_EDIT_REMARK.
            Intent intent = new Intent(this, AddLinkmanActivity.class);
            intent.putExtra("mode", "edit");
            intent.putExtra("data", friend);
            startActivityForResult(intent, REQUEST_EDIT_REMARK);
        }
	}


    /**
     * Runs every deferred view update on the handler's thread; the weak reference keeps a queued
     * message from holding the activity itself.
     */
    public class DetailHandler extends Handler {
        public WeakReference<ContactDetailActivity> activityRef;

        public DetailHandler(ContactDetailActivity activity) {
            activityRef = new WeakReference<ContactDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            ContactDetailActivity activity = activityRef.get();

            switch (msg.what) {
            case MSG_HEAD_LOADED: {

                // The bitmap from the load callback is not in the message; the head view only gets
                // the member's mobile again so it can display the loaded picture.
                if (ContactDetailActivity.getMemberData(activity) != null && ContactDetailActivity.getMemberData(activity).mobile != null) {
                	ContactDetailActivity.getHeadImageView(ContactDetailActivity.this).setMobile(ContactDetailActivity.getMemberData(ContactDetailActivity.this).mobile);
                }

            }
                break;
            case MSG_FC_ITEMS: {
            	// msg.obj is whatever loadFcItems got from result.getData(), cast without a check.
            	ArrayList<FcItem> fcItems = (ArrayList<FcItem>) msg.obj;
                    if (fcItems != null) {
                    // The list size picks how many of the three slots are visible; for size 2,
                    // slots 1 and 2 are shown and slot 3 is hidden. A size above 3 matches no
                    // branch and leaves the visibilities unchanged.
                    if (fcItems.size() == 0) {
                    	ContactDetailActivity.getFcItem1(ContactDetailActivity.this).setVisibility(View.GONE);
                    	ContactDetailActivity.getFcItem2(ContactDetailActivity.this).setVisibility(View.GONE);
                    	ContactDetailActivity.getFcItem3(ContactDetailActivity.this).setVisibility(View.GONE);
                    } else if (fcItems.size() == 1) {
                    	ContactDetailActivity.getFcItem1(ContactDetailActivity.this).setVisibility(View.VISIBLE);
                    	ContactDetailActivity.getFcItem2(ContactDetailActivity.this).setVisibility(View.GONE);
                    	ContactDetailActivity.getFcItem3(ContactDetailActivity.this).setVisibility(View.GONE);
                    } else if (fcItems.size() == 2) {
                    	ContactDetailActivity.getFcItem1(ContactDetailActivity.this).setVisibility(View.VISIBLE);
                    	ContactDetailActivity.getFcItem2(ContactDetailActivity.this).setVisibility(View.VISIBLE);
                    	ContactDetailActivity.getFcItem3(ContactDetailActivity.this).setVisibility(View.GONE);
                    } else if (fcItems.size() == 3) {
                    	ContactDetailActivity.getFcItem1(ContactDetailActivity.this).setVisibility(View.VISIBLE);
                    	ContactDetailActivity.getFcItem2(ContactDetailActivity.this).setVisibility(View.VISIBLE);
                    	ContactDetailActivity.getFcItem3(ContactDetailActivity.this).setVisibility(View.VISIBLE);
                    }
                    // Index i goes to slot i + 1; null entries are skipped, and entries past the
                    // third are never shown.
                    for (int i = 0; i < fcItems.size(); i++) {
                        final FcItem info = fcItems.get(i);
                        if (info != null) {
                            if (i == 0) {
                            	ContactDetailActivity.showFcImage(ContactDetailActivity.this, info, ContactDetailActivity.getFcItem1(ContactDetailActivity.this));
                            } else if (i == 1) {
                            	ContactDetailActivity.showFcImage(ContactDetailActivity.this, info, ContactDetailActivity.getFcItem2(ContactDetailActivity.this));
                            } else if (i == 2) {
                            	ContactDetailActivity.showFcImage(ContactDetailActivity.this, info, ContactDetailActivity.getFcItem3(ContactDetailActivity.this));
                            }
                        }
                    }
                    } else {
                    	ContactDetailActivity.getFcItem1(ContactDetailActivity.this).setVisibility(View.GONE);
                    	ContactDetailActivity.getFcItem2(ContactDetailActivity.this).setVisibility(View.GONE);
                    	ContactDetailActivity.getFcItem3(ContactDetailActivity.this).setVisibility(View.GONE);
                    }

            }
                break;
            case MSG_STAFF_INFO:
                ContactDetailActivity.showStaffInfo(activity, (StaffInfo) msg.obj);
                break;
            case MSG_BADGE_VISIBILITY:
                // INVITE shows the invite label with the SMS icon and invite hint. A CONTACT whose
                // staff info has Im == 0 loses the chat row, SMS icon and hint. Any other CONTACT
                // shows the chat label and can show the scan icon. Other relation types leave the
                // row as it is. setValues may post this before staff info arrives and
                // showStaffInfo posts it again afterwards, so the row can switch from chat to
                // hidden.
                if (RelationType.INVITE.equals(activity.relationType)) {
                    ContactDetailActivity.getChatOrInviteTv(activity).setText(R.string.invite);
                    ContactDetailActivity.getChatOrInviteTv(activity).setClickable(true);
                    ContactDetailActivity.getSendMsgMobile(activity).setVisibility(View.VISIBLE);
                    ContactDetailActivity.getInviteTextTv(activity).setVisibility(View.VISIBLE);
                }
                else if (RelationType.CONTACT.equals(activity.relationType) && activity.staffInfo != null
                        && activity.staffInfo.Im == 0) {
                	ContactDetailActivity.getChatOrInviteLayout(activity).setVisibility(View.GONE);
                	ContactDetailActivity.getSendMsgMobile(activity).setVisibility(View.GONE);
                	ContactDetailActivity.getInviteTextTv(activity).setVisibility(View.GONE);
                } else if (RelationType.CONTACT.equals(activity.relationType)) {

                	ContactDetailActivity.getChatOrInviteTv(activity).setText(R.string.chat);
                	ContactDetailActivity.getChatOrInviteTv(activity).setClickable(true);
                	ContactDetailActivity.getSendMsgMobile(activity).setVisibility(View.GONE);
                	ContactDetailActivity.getInviteTextTv(activity).setVisibility(View.GONE);
                    if (ConfigConstants.SHOW_SCAN_ICON) {
                    	ContactDetailActivity.getTitleView(activity).setRightImg(R.drawable.ic_scan);
                    }
                }
                break;
            case MSG_EMP_BADGE:
                // Shows the badge row and its divider, then fills up to four slots by index;
                // badges past the fourth are ignored, and badges must not be null.
                ContactDetailActivity.setEmpBadgeData(ContactDetailActivity.this, (EmpBadgeData) msg.obj);
                ContactDetailActivity.getEmpBadgeLayout(ContactDetailActivity.this).setVisibility(View.VISIBLE);
                ContactDetailActivity.getSlipEmpBadge(ContactDetailActivity.this).setVisibility(View.VISIBLE);
                for (int j = 0; j < getEmpBadgeData(ContactDetailActivity.this).badges.size(); j++) {
                    final BadgeData info = getEmpBadgeData(ContactDetailActivity.this).badges.get(j);
                    if (j == 0) {
                        showBadgeImage(ContactDetailActivity.this, info, getBadgeItem1(ContactDetailActivity.this));
                    } else if (j == 1) {
                        showBadgeImage(ContactDetailActivity.this, info, getBadgeItem2(ContactDetailActivity.this));
                    } else if (j == 2) {
                        showBadgeImage(ContactDetailActivity.this, info, getBadgeItem3(ContactDetailActivity.this));
                    } else if (j == 3) {
                        showBadgeImage(ContactDetailActivity.this, info, getBadgeItem4(ContactDetailActivity.this));
                    }

                }
                break;

            default:
                break;
            }

            super.handleMessage(msg);
        }

    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Swaps the page indicator for pages 0 to 2; any other index leaves it as it is.
		if (index == 0) {
			pointer.setImageDrawable(getResources().getDrawable(R.drawable.slip_1));
		} else if (index == 1) {
			pointer.setImageDrawable(getResources().getDrawable(R.drawable.slip_2));
		} else if (index == 2) {
			pointer.setImageDrawable(getResources().getDrawable(R.drawable.slip_3));
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	public void setListeners() {
		// The domain row opens the domain screen for this card's mobile, which is null when the
		// member has no mobile.
		personDomainLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactDetailActivity.this, UI_MyDomainActivity.class);
				intent.putExtra("domain_mobile", getMobile(ContactDetailActivity.this));
				startActivity(intent);
			}
		});
        // Registered through a static method, so the matching removeListener in onDestroy is
        // needed to stop calls into a finished activity.
        LinkManFriendManager.addListener(friendListener);

		llEmpBadge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap before the badge data arrives, or with an empty badgePageUrl, does
                // nothing.
                if (getEmpBadgeData(ContactDetailActivity.this) != null && !TextUtils.isEmpty(getEmpBadgeData(ContactDetailActivity.this).badgePageUrl)) {
                    Intent intent = new Intent(ContactDetailActivity.this, WebViewActivity.class);
                    intent.putExtra("url", getEmpBadgeData(ContactDetailActivity.this).badgePageUrl);
                    startActivity(intent);
                }
            }

        });
	}

	public void setValues() {

		// Precondition: the starting intent must carry a MemberData under "memberToDetail"; the
		// lines below dereference it without a null check.
		member = (MemberData) this.getIntent().getSerializableExtra("memberToDetail");

		// Runs before the relation type is computed, and it sets mobile and friend, which
		// refreshAddButton and friendListener depend on.
		bindMemberInfo();
		relationType = new RelationType(this, UserSession.getInstance().getUserMobile()).getRelationType(member.mobile);
		staffInfoLoader.loadStaffInfo(member, new ContactManager.StaffInfoListener() {
			@Override
			public void onStaffInfo(StaffInfo staffInfo) {
				// obtainMessage plus sendToTarget posts to the handler, so the staff-info callback
				// can run on any thread.
				getHandler(ContactDetailActivity.this).obtainMessage(MSG_STAFF_INFO, staffInfo).sendToTarget();
			}
		});

		if (!StringUtil2.isEmpty(member.mobile)) {
			headPic.setMobile(member.mobile);
			// The callback ignores the bitmap it receives and only posts MSG_HEAD_LOADED.
			HeadBitmapData.getInstance().loadHeadBitmap(member.mobile, true, new HeadBitmapData.LoadHeadBitmapCallback() {
				@Override
				public void headBitmapLoaded(String mobile, Bitmap headbitmap) {
					Message msg = new Message();
					msg.what = MSG_HEAD_LOADED;
					getHandler(ContactDetailActivity.this).sendMessage(msg);
				}
			});
		}

		if (!ConfigConstants.isSyncAllowed() || !ConfigConstants.ENABLE_INVITE) {
			chatOrInviteLayout.setVisibility(View.GONE);
			inviteTextTv.setVisibility(View.GONE);
		} else if (TextUtils.indexOf(member.mobile, UserSession.getInstance().getMobile()) <= -1 || ConfigConstants.SHOW_SELF_INVITE) {
			handler.sendEmptyMessage(MSG_BADGE_VISIBILITY);
		} else {
			// viewing one's own card: no chat or invite entry
			chatOrInviteLayout.setVisibility(View.GONE);
			inviteTextTv.setVisibility(View.GONE);
		}
        // friend was already looked up in bindMemberInfo, so this either sets the icon at once or
        // asks for a friend-list refresh.
        refreshAddButton();

		if (ConfigConstants.ENABLE_ENTERPRISE_MODE) {
			// Friend-circle thumbnails are fetched only in enterprise mode, and employee badges
			// only for members whose enter_code equals DEFAULT_ENTER_CODE.
			loadFcItems(member.mobile);
		}
		if (ConfigConstants.DEFAULT_ENTER_CODE.equals(member.enter_code)) {
			loadEmpBadge();
		}
	}

	/**
	 * Runs the blocking fetch on a new thread and posts the data only when the result reports
	 * success; any throwable is logged, and on failure the slots keep their layout state.
	 */
	private void loadFcItems(final String mobile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ApiResult result = getContactController(ContactDetailActivity.this).fetchFcItems(mobile);
					if (result.isSuccess()) {
						Message msg = new Message();
						msg.what = MSG_FC_ITEMS;
						msg.obj = result.getData();
						getHandler(ContactDetailActivity.this).sendMessage(msg);
					}

				} catch (Throwable e) {
					Log.error(e);
				}
			}
		}).start();
	}

    /**
     * With the feature off the button stays hidden. With a known friend the cancel icon is shown
     * now; otherwise the friend list is refreshed, and the icon is set in friendListener if the
     * refreshed list reaches it.
     */
    private void refreshAddButton() {
        if (!ConfigConstants.SHOW_ADD_TOP_CONTACT) {
            addTopContact.setVisibility(View.GONE);
            return;
        }
        if(friend != null) {
            setAddButtonState(true);
        } else {
            friendManager.refreshFriends(true);
        }
    }

    /**
     * These views sit inside the inflated pager page, not the activity layout, so they are looked
     * up on viewContact rather than through findViewById.
     */
    private void inflateContactPage() {
        View viewContact = getLayoutInflater().inflate(R.layout.activity_per_detail_contact, null);
        mobileTv = (TextView) viewContact.findViewById(R.id.detail_mobile_tv);
        mobileView = (TextView) viewContact.findViewById(R.id.detail_mobile_view);
        officeTv = (TextView) viewContact.findViewById(R.id.detail_office_tv);
        homeTv = (TextView) viewContact.findViewById(R.id.detail_home_tv);
        emailTv = (TextView) viewContact.findViewById(R.id.detail_email_tv);
        faxTv = (TextView) viewContact.findViewById(R.id.detail_fax_tv);
        sendMsgMobile = (ImageView) viewContact.findViewById(R.id.detail_sendmsg_mobile);
        dialMobile = (ImageView) viewContact.findViewById(R.id.detail_dial_mobile);
        chatOrInviteLayout = (LinearLayout) viewContact.findViewById(R.id.per_detail_TV_ChatOrInvite_layout);
        chatOrInviteTv = (TextView) viewContact.findViewById(R.id.per_detail_TV_ChatOrInvite);
        inviteTextTv = (TextView) viewContact.findViewById(R.id.InviteText_TV);
        personDomainLl = (LinearLayout) viewContact.findViewById(R.id.person_domain);

        if (ConfigConstants.ENABLE_ENTERPRISE_MODE) {
            // In enterprise mode the domain row is hidden only when the account's enter code
            // equals "9999"; outside enterprise mode it is always hidden.
            if("9999".equals(MyApplication.getInstance().accountManager.getEnterCode())){
                personDomainLl.setVisibility(View.GONE);
            }
            else{
                personDomainLl.setVisibility(View.VISIBLE);
            }
        }else{
           personDomainLl.setVisibility(View.GONE);
        }
        fcItem1 = (ImageView) viewContact.findViewById(R.id.fc_item_item1);
        fcItem2 = (ImageView) viewContact.findViewById(R.id.fc_item_item2);
        fcItem3 = (ImageView) viewContact.findViewById(R.id.fc_item_item3);
        llMobile = (LinearLayout) viewContact.findViewById(R.id.ll_mobile);
        llEmail = (LinearLayout) viewContact.findViewById(R.id.ll_email);
        llOffice = (LinearLayout) viewContact.findViewById(R.id.ll_office);
        llHome = (LinearLayout) viewContact.findViewById(R.id.ll_home);
        llFax = (LinearLayout) viewContact.findViewById(R.id.ll_fax);
        subContentLl = (LinearLayout) viewContact.findViewById(R.id.subcontent_ll);
        userDetailLl = (LinearLayout) viewContact.findViewById(R.id.user_detail_ll);
        llEmpBadge = (LinearLayout) viewContact.findViewById(R.id.ll_empbadge);
        badgeItem1 = (ImageView) viewContact.findViewById(R.id.badge_item_item1);
        badgeItem2 = (ImageView) viewContact.findViewById(R.id.badge_item_item2);
        badgeItem3 = (ImageView) viewContact.findViewById(R.id.badge_item_item3);
        badgeItem4 = (ImageView) viewContact.findViewById(R.id.badge_item_item4);

        slipMobile = viewContact.findViewById(R.id.slip_mobile);
        slipEmail = viewContact.findViewById(R.id.slip_email);
        slipOffice = viewContact.findViewById(R.id.slip_office);
        slipHome = viewContact.findViewById(R.id.slip_home);
        slipFax = viewContact.findViewById(R.id.slip_fax);
        slipEmpBadge = viewContact.findViewById(R.id.slip_empbadge);
        // The only page ever added, so the pager holds a single page.
        pageViews.add(viewContact);
    }

	/**
	 * Skips the request when there is no network. A null or failed result, or an object that is
	 * not EmpBadgeData, posts nothing, so the badge row keeps its layout state.
	 */
	private void loadEmpBadge() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!NetworkUtils2.isNetworkAvailable(ContactDetailActivity.this)) {
					return;
				}
				ApiResult result = new EnterpriseBadgeLoader(ContactDetailActivity.this).loadBadge(getMemberData(ContactDetailActivity.this).enterid,
						getMemberData(ContactDetailActivity.this).enter_code);
				if (result == null || !result.isSuccess()) {
					return;
				}
				if (result.getObject() instanceof EmpBadgeData) {
					Message msg = new Message();
					msg.what = MSG_EMP_BADGE;
					msg.obj = result.getObject();
					getHandler(ContactDetailActivity.this).sendMessage(msg);
				}
			}
		}).start();
	}

	private void bindMemberInfo() {


		// Sex "0" shows the woman string and "1" the man string; any other value, including null,
		// clears the text.
		if ("0".equals(member.sex)) {
			sexTv.setText(R.string.detail_woman);
		} else if ("1".equals(member.sex)) {
			sexTv.setText(R.string.detail_man);
		} else {
			sexTv.setText("");
		}

		// Only the employee-id title is hidden; the value view still receives the possibly empty
		// enterid.
		if (TextUtils.isEmpty(member.enterid)) {
			findViewById(R.id.detail_empid_title).setVisibility(View.GONE);
		}
		empIdTv.setText(member.enterid);

		positionTv.setText(member.position);

		// Empty email or fax hides both the row and its divider, so no stray separator stays
		// behind.
		if (StringUtil2.isEmpty(member.email)) {
			llEmail.setVisibility(View.GONE);
			slipEmail.setVisibility(View.GONE);
		} else {
			emailTv.setText(member.email);
		}

		if (StringUtil2.isEmpty(member.fax)) {
			llFax.setVisibility(View.GONE);
			slipFax.setVisibility(View.GONE);
		} else {
			faxTv.setText(member.fax);
		}


		// Must run before the lookup below, because it is what copies member.mobile into mobile.
		bindPhoneNumbers();

        friend = friendManager.getFriendByMobile(mobile);
        updateName();
	}

    private void updateName() {
        // A non-empty remark replaces the name: remark "Boss" shows "Boss", while a null friend or
        // empty remark shows member.name.
        nameTv.setText((friend != null && !TextUtils.isEmpty(friend.remark)) ? friend.remark : member.name);
    }

	private void bindPhoneNumbers() {

		// With no mobile the row and divider are hidden and mobile stays null.
		if (StringUtil2.isEmpty(member.mobile)) {
			llMobile.setVisibility(View.GONE);
			slipMobile.setVisibility(View.GONE);
		} else {
			mobile = member.mobile;

			// Only visible equal to "0" shows the number and enables dial and SMS; any other value
			// shows the unpublic string and disables SMS, leaving the dial button as the layout
			// set it.
			if ("0".equals(member.visible)) {

				// US locale: show the number without the "001" country prefix
				if (Locale.getDefault().getCountry().equals("US") && member.mobile.startsWith("001")) {
					mobileTv.setText(member.mobile.substring(3));
				} else {
					// Shows the formatted number with a reveal view; tapping it puts the raw
					// member.mobile into the text and hides the reveal view.
					mobileTv.setText(AppUser.formatMobile(member.mobile));
					mobileView.setVisibility(View.VISIBLE);
					mobileView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getMobileTv(ContactDetailActivity.this).setText(getMemberData(ContactDetailActivity.this).mobile);
							getMobileView(ContactDetailActivity.this).setVisibility(View.GONE);
						}
					});
				}

				dialMobile.setEnabled(true);
				sendMsgMobile.setEnabled(true);
			} else {
				mobileTv.setText(R.string.unpublic);
				sendMsgMobile.setEnabled(false);
			}
		}

		if (StringUtil2.isEmpty(member.office)) {
			llOffice.setVisibility(View.GONE);
			slipOffice.setVisibility(View.GONE);
		} else {
			officeTv.setText(member.office);
		}

		if (StringUtil2.isEmpty(member.getHome())) {
			llHome.setVisibility(View.GONE);
			slipHome.setVisibility(View.GONE);
		} else {
			homeTv.setText(member.getHome());
		}

	}

	private void showFcImage(FcItem item, ImageView imageView) {

		// Both URLs are built from the same imageName with different base URLs; defaultpic is
		// passed as the placeholder resource.
		ImageLoader.load(this, ConfigConstants.IMAGE_BASE_URL + item.imageName, UrlConfig.headBaseUrl+item.imageName,
				R.drawable.defaultpic, imageView);


	}

	private void showBadgeImage(BadgeData item, ImageView imageView) {
		// fitCenter scales the badge to fit inside the slot without cropping.
		RequestOptions options = new RequestOptions().fitCenter();

		// Loading with the application context ties the request to the application lifecycle
		// rather than this activity's; the slot is made visible before the image arrives.
		Glide.with(MyApplication.getInstance()).load(item.url).apply(options).into(imageView);
		imageView.setVisibility(View.VISIBLE);
	}

	private void showStaffInfo(StaffInfo info) {

		// A null result is dropped, so an earlier staffInfo and its rows stay as they are.
		if (info == null) {
			return;
		}
		staffInfo = info;

		// Sent before the field check, so the chat/invite row updates even when the staff info has
		// no fields. Skipped when setValues hid the row.
		if (ConfigConstants.isSyncAllowed() && ConfigConstants.ENABLE_INVITE
				&& (TextUtils.indexOf(member.mobile, UserSession.getInstance().getMobile()) <= -1 || ConfigConstants.SHOW_SELF_INVITE)) {
			handler.sendEmptyMessage(MSG_BADGE_VISIBILITY);
		}

		ArrayList<StaffInfoItem> items = info.fileds;
		// With no fields the rows already in subContentLl are left in place.
		if (items == null || items.size() == 0) {
			return;
		}

		// Old rows are removed first so a second staff-info delivery does not duplicate them.
		subContentLl.removeAllViews();
		for (StaffInfoItem item : info.fileds) {
			View view = createStaffInfoView(item);

			if (view != null) {
				subContentLl.addView(view);
			}
		}

	}

    /**
     * Builds one label/value row for a staff field. Types "2" and "3" show the right arrow and on
     * tap open a detail or a link through AppDataManager with mobilehtml and baseId; other types
     * get a click listener that does nothing.
     */
    private View createStaffInfoView(final StaffInfoItem staffItem) {

        if (staffItem == null)
            return null;

        View sub = getLayoutInflater().inflate(R.layout.activity_per_detail_contact_item, null);

        LinearLayout lyItem = (LinearLayout) sub.findViewById(R.id.ly_item);
        ImageView iconRight = (ImageView) sub.findViewById(R.id.iv_item_right);
        TextView name = (TextView) sub.findViewById(R.id.name);
        TextView content = (TextView) sub.findViewById(R.id.content);

        name.setText(staffItem.filedTitle);
        // The raw value goes through toDisplayText before it is shown.
        content.setText(StringUtil2.toDisplayText(staffItem.filedValue));

        if (TextUtils.equals("2", staffItem.filedtype) || TextUtils.equals("3", staffItem.filedtype)) {
            iconRight.setVisibility(View.VISIBLE);
        }

        lyItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.equals("2", staffItem.filedtype)) {
                    new AppDataManager(ContactDetailActivity.this).openDetail(staffItem.mobilehtml, staffItem.baseId);
                } else if (TextUtils.equals("3", staffItem.filedtype)) {
                    new AppDataManager(ContactDetailActivity.this).openLink(staffItem.mobilehtml, staffItem.baseId);
                }
            }
        });
        return sub;
    }

	private void setAddButtonState(boolean added) {
		// Always makes the button visible. The added state shows the cancel icon and the remark
		// editor entry; the other state shows the add icon and hides the remark entry, since a
		// remark needs a friend entry.
		addTopContact.setVisibility(View.VISIBLE);
		if(added) {
			addTopContact.setImageResource(R.drawable.contact_cancel);
            remarkEdit.setVisibility(View.VISIBLE);
		} else {
			addTopContact.setImageResource(R.drawable.contact_add);
            remarkEdit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Releases the shared invite helper and unregisters friendListener, matching the
        // addListener call in setListeners.
        InviteHelper.release();
        LinkManFriendManager.removeListener(friendListener);
	}
}
