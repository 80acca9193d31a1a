/*
 * Turns call and conference status codes into localized toast messages and shows them through two
 * shared toast wrappers, one text-only and one with an icon, each built on first use. init must
 * run first: it keeps a weak reference to a Context and an AccountInfo, and the static methods
 * read both for strings, layouts and balance text. showErrorCode and showAddMoreFailed walk a
 * chain of code comparisons and pass the chosen string resource to showToast or showToastFor.
 * showAddMoreFailed also wraps that message in a template together with the caller's data. The
 * wrappers map millisecond durations onto Toast's two lengths, remove line breaks, size padding
 * and width by a shared scale, and the text wrapper drops a repeat of the same text within 500 ms.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.account.AccountInfo;
import com.valvirex.android.rest.model.StatIncrease;
import com.valvirex.vulture.activity.ServiceManager;
import com.valvirex.vulture.utils.TransformationUtils;
import com.hwangjr.rxbus.RxBus;
import com.zaijia.master.R;

import java.lang.ref.WeakReference;
import java.util.logging.Logger;

// This class have the responsibility of generating the client appropriate language or hint

public class AlertUtil {
	
	/**
	 * Five seconds is above the 2000 ms threshold in toastLength, so every message sent with this
	 * duration is shown with Toast.LENGTH_LONG.
	 */
	private static final int DISPLAY_DURATION = 5000;
	/**
	 * These codes are compared with equalsIgnoreCase, so "busy" and "BUSY" select the same branch,
	 * and the first matching branch in each chain wins.
	 */
	private static String noUdpPackage = "NO_UDP_PACKAGE";
	private static String confmgmtKickout = "CONFMGMT_KICKOUT";
	private static String peerNotFound = "PEER_NOT_FOUND";
	private static String dontDisturb = "DONT_DISTURB";
	/**
	 * The two rest-mode codes are tested only in showAddMoreFailed, where both map to the
	 * do-not-disturb message; showErrorCode has no branch for them and shows nothing.
	 */
	private static String restMode = "REST_MODE";
	private static String restModePrivate = "REST_MODE_PRIVATE";
	private static String busy = "BUSY";
	private static String expired = "EXPIRED";

	private static String noUdpPackageDup = "NO_UDP_PACKAGE";
	private static String userNotAllowed = "USER_NOT_ALLOWED";
	private static String tempUnavailable = "TEMP_UNAVAILABLE";
	private static String timeOut = "TIME_OUT";
	private static String peerNetDisconnect = "PEER_NET_DISCONNECT";
	private static String invalidNemono = "INVALID_NEMONO";
	private static String clientInterError = "CLIENT_INTER_ERROR";
	private static String localNetDisconnect = "LOCAL_NET_DISCONNECT";
	private static String mcuCreateConfFail = "MCU_CREATE_CONF_FAIL";
	private static String mcuAllocateResFail = "MCU_ALLOCATE_RES_FAIL";
	private static String mgwAllocateResFail = "MGW_ALLOCATE_RES_FAIL";
	private static String mgwUnavailable = "MGW_UNAVAILABLE";
	private static String telServerFail = "TEL_SERVER_FAIL";
	private static String meetingNotExist = "MEETING_NOT_EXIST";
	private static String authenticationError = "AUTHENTICATION_ERROR";
	private static String telReachMaxtime = "TEL_REACH_MAXTIME";
	private static String signalTimeout = "SIGNAL_TIMEOUT";
	private static String mediaTimeout = "MEDIA_TIMEOUT";
	private static String versionStaleLocal = "VERSION_STALE_LOCAL";
	private static String versionStaleRemote = "VERSION_STALE_REMOTE";

	private static String unsupportCall = "UNSUPPORT_CALL";

	private static String pstnAppCall = "PSTN_APP_CALL";

	private static String pstnConfCall = "PSTN_CONF_CALL";

	private static String pstnEnConfLowBalance = "PSTN_EN_CONF_LOW_BALANCE";

	private static String pstnHomeNemoLowBalance = "PSTN_HOME_NEMO_LOW_BALANCE";

	private static String pstnHomeNemoUnsupportDistrict = "PSTN_HOME_NEMO_UNSUPPORT_DISTRICT";

	private static String pstnOfficeNemoLowBalance = "PSTN_OFFICE_NEMO_LOW_BALANCE";

	private static String pstnOfficeNemoUnsupportDistrict = "PSTN_OFFICE_NEMO_UNSUPPORT_DISTRICT";

	private static String pstnEnNemoLowBalance = "PSTN_EN_NEMO_LOW_BALANCE";

	private static String appSessionExceed = "APP_SESSION_EXCEED";

	private static String homeNemoSessionExceed = "HOME_NEMO_SESSION_EXCEED";

	private static String officeNemoSessionExceed = "OFFICE_NEMO_SESSION_EXCEED";

	private static String confSessionExceed = "CONF_SESSION_EXCEED";

	private static String enConfSessionExceedLowBalance = "EN_CONF_SESSION_EXCEED_LOW_BALANCE";

	private static String normalConfSessionExceed = "NORMAL_CONF_SESSION_EXCEED";

	private static String largeConfSessionExceed = "LARGE_CONF_SESSION_EXCEED";

	private static String dehengLowBalance = "DEHENG_LOW_BALANCE";

	private static String cancel = "CANCEL";

	private static String confmgmtConfover = "CONFMGMT_CONFOVER";

	private static String serviceExpired = "SERVICE_EXPIRED";
	
	private static String serviceReachMaxCount = "SERVICE_REACH_MAX_COUNT";

	private static String h323gwNoResource = "H323GW_NO_RESOURCE";

	private static String enNemoSessionExceedLowBalance = "EN_NEMO_SESSION_EXCEED_LOW_BALANCE";

	private static String normalHomeNemoSessionExceed = "NORMAL_HOME_NEMO_SESSION_EXCEED";

	private static String normalOfficeNemoSessionExceed = "NORMAL_OFFICE_NEMO_SESSION_EXCEED";

	private static String sessionExceedLimitTimeOut = "SESSION_EXCEED_LIMIT_TIME_OUT";

	private static String nenNormalConfSessionExceed = "NEN_NORMAL_CONF_SESSION_EXCEED";

	private static String enterprisePstnNotAllowPostpay = "ENTERPRISE_PSTN_NOT_ALLOW_POSTPAY";

	/**
	 * Unlike the other codes, this one is matched with a case-sensitive contains, so any code that
	 * embeds it, with or without a suffix, selects the remote-control branch.
	 */
	private static String inRemoteControlling = "IN_REMOTE_CONTROLLING";

	private static String serviceCustomerBlacklist = "SERVICE_CUSTOMER_BLACKLIST";
	
	/**
	 * These four are public and not final, so other classes can read them; the comparisons below
	 * use whatever value they hold when the call is made.
	 */
	public static String mutedByConfManager = "MUTED_BY_CONF_MANAGER";
	
	public static String unmutedByConfManager = "UNMUTED_BY_CONF_MANAGER";

	public static String localRecording = "LOCAL_RECORDING";

	public static String bootIncomplete = "BOOT_INCOMPLETE";
	/**
	 * TextToast and IconToast are non-static inner classes, so static code needs this enclosing
	 * object to build them with instance.new.
	 */
	private static AlertUtil instance = new AlertUtil();
	/**
	 * Supplies the account name and the formatted balance for the low-balance templates; it is
	 * rebuilt only when init takes a new context.
	 */
	private static AccountInfo accountInfo;
	/**
	 * A weak reference, so holding it does not keep the Context alive; every lookup must allow
	 * get() to return null once the Context is collected.
	 */
	private static WeakReference<Context> contextRef = null;

	/**
	 * Must run before any show method, because those methods call contextRef.get() directly and
	 * would fail on a null reference.
	 */
	public static void init(Context context) {
		// A context is replaced only when none is stored or the old one has been collected; a
		// second call while the first context is still live changes nothing.
		if (contextRef == null || contextRef.get() == null) {
			contextRef = new WeakReference<Context>(context);
			// The account data is built from the same context that was just stored, so the name
			// and balance always come from that context.
			accountInfo = new AccountInfo(context);
		}
	}

	/**
	 * Multiplier for the pixel paddings and maximum widths below; for example, at scale 2.0 the
	 * text toast uses 36 px horizontal padding, 24 px vertical padding and a 412 px maximum width.
	 */
	private static float scale = 1.0F;

	/**
	 * Affects only messages shown after the call, because each show reads scale again when it lays
	 * out the text.
	 */
	public static void setScale(float scale) {
		AlertUtil.scale = scale;
	}

	/**
	 * Each wrapper is built once, on the first show call that finds a live context, and then
	 * reused; a later init with a new context does not rebuild it.
	 */
	private static TextToast textToast;
	private static IconToast iconToast;

	/**
	 * Shows the no-network message only when a call service exists and reports that it is not
	 * active; with no service manager, no call service, or an active service, it stays silent.
	 */
	public static void showNoNetworkToast() {
		// isActive is declared to throw RemoteException; the exception is printed and dropped, so
		// the caller never sees it and no toast is shown.
		try {
			if (ServiceManager.getInstance() != null
					&& ServiceManager.getInstance().getCallService() != null
					&& !ServiceManager.getInstance().getCallService()
							.isActive()) {
				// The no-network id is not the connection-failure id, so showToast displays it
				// directly and does not call back into this method.
				showToast(R.string.no_network_toast);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public static void showPlayVodNetworkToast() {
		showToast(R.string.play_vod_network_toast);
	}

	/**
	 * Resolves the id through the text wrapper with the 2000 ms default, which gives a short
	 * toast; only the HTTP connection-failure id takes the extra routing below.
	 */
	public static synchronized void showToast(int msg) {
		// The wrapper is created with whichever context is live at this moment and kept for every
		// later call.
		if (textToast == null && contextRef.get() != null) {
			textToast = instance.new TextToast(contextRef.get());
		}
		// on connection failure, show the no-network toast while the call service is inactive
		if (msg == R.string.http_connect_failure_exception) {
			try {
				if (ServiceManager.getInstance() != null
						&& ServiceManager.getInstance().getCallService() != null
						&& !ServiceManager.getInstance().getCallService()
								.isActive()) {
					showNoNetworkToast();
				} else {
					// The connection-failure message itself is shown when the service manager or
					// call service is missing, or the call service is active.
					textToast.show(msg);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			textToast.show(msg);
		}
	}

	/**
	 * The string form skips the connection-failure check and shows the given text as a short
	 * toast, subject to the 500 ms repeat filter.
	 */
	public static synchronized void showToast(String message) {
		if (textToast == null && contextRef.get() != null) {
			textToast = instance.new TextToast(contextRef.get());
		}
		textToast.showMessage(message);
	}

	/**
	 * The duration is passed through unchanged: a value of 0 or less shows nothing, up to 2000
	 * gives a short toast, and anything above gives a long one.
	 */
	public static synchronized void showToastFor(int msg, int duration) {
		if (textToast == null && contextRef.get() != null) {
			textToast = instance.new TextToast(contextRef.get());
		}
		textToast.showFor(msg, duration);
	}

	/**
	 * Same as the id form, but the caller supplies text that is already built, such as a formatted
	 * low-balance message.
	 */
	public static synchronized void showToastFor(String message, int duration) {
		if (textToast == null && contextRef.get() != null) {
			textToast = instance.new TextToast(contextRef.get());
		}
		textToast.showMessageFor(message, duration);
	}

	/**
	 * The shared IconToast is created on the first icon call, and later calls reuse that instance
	 * with their own icon.
	 */
	public static synchronized void showIconToast(int msg, int icon) {
		if (iconToast == null && contextRef.get() != null) {
			iconToast = instance.new IconToast(contextRef.get(), icon);
		}
		// This call must come before show, because show only sets the text; without it the icon of
		// the previous call would remain.
		iconToast.iconView.setImageResource(icon);
		iconToast.show(msg);
	}

	/**
	 * Same creation and icon steps as the id form; the text goes straight to showMessage with the
	 * 2000 ms default.
	 */
	public static synchronized void showIconToast(String message, int icon) {
		if (iconToast == null && contextRef.get() != null) {
			iconToast = instance.new IconToast(contextRef.get(), icon);
		}
		iconToast.iconView.setImageResource(icon);
		iconToast.showMessage(message);
	}

	/**
	 * Like showIconToast, but with a caller-chosen duration; a duration of 0 or less leaves the
	 * toast hidden.
	 */
	public static synchronized void showIconToastFor(int msg, int icon,
			int duration) {
		if (iconToast == null && contextRef.get() != null) {
			iconToast = instance.new IconToast(contextRef.get(), icon);
		}
		iconToast.iconView.setImageResource(icon);
		iconToast.showFor(msg, duration);
	}

	public static synchronized void showIconToastFor(String message, int icon,
			int duration) {
		if (iconToast == null && contextRef.get() != null) {
			iconToast = instance.new IconToast(contextRef.get(), icon);
		}
		iconToast.iconView.setImageResource(icon);
		iconToast.showMessageFor(message, duration);
	}

	/**
	 * A null code, or a code that matches no branch, shows nothing. Codes up to PSTN_APP_CALL use
	 * the short default; from PSTN_CONF_CALL on, each branch uses DISPLAY_DURATION.
	 */
	public static void showErrorCode(String code) {
		if (code != null) {
			if (code.equalsIgnoreCase(noUdpPackage)) {
				showToast(R.string.no_udp_package);
			} else if (code.equalsIgnoreCase(confmgmtKickout)) {
				showToast(R.string.confmgmt_kickout);
			} else if (code.equalsIgnoreCase(peerNotFound)) {
				// This is the only branch that does more than show a toast: it first posts a
				// StatIncrease event on RxBus.
				RxBus.get().post(new StatIncrease("other_not_online"));
				showToast(R.string.peer_not_found);
			} else if (code.equalsIgnoreCase(dontDisturb)) {
				// Do-not-disturb shares the dial-error resource used for a disturbed number, and
				// EXPIRED below uses the no-answer dial error.
				showToast(R.string.dial_error_disturb_nemo_number);
			} else if (code.equalsIgnoreCase(busy)) {
				showToast(R.string.call_busy);
			} else if (code.equalsIgnoreCase(expired)) {
				showToast(R.string.dial_error_no_answer_nemo_number);
			} else if (code.equalsIgnoreCase(noUdpPackageDup)) {
				showToast(R.string.dial_error_disturb_nemo_number);
			} else if (code.equalsIgnoreCase(userNotAllowed)) {
				showToast(R.string.user_not_allowed);
			} else if (code.equalsIgnoreCase(tempUnavailable)) {
				showToast(R.string.temp_unavailable);
			} else if (code.equalsIgnoreCase(timeOut)) {
				showToast(R.string.call_time_out);
			} else if (code.equalsIgnoreCase(peerNetDisconnect)) {
				showToast(R.string.peer_net_disconnect);
			} else if (code.equalsIgnoreCase(invalidNemono)) {
				showToast(R.string.invalid_nemono);
			} else if (code.equalsIgnoreCase(clientInterError)) {
				showToast(R.string.client_inter_error);
			} else if (code.equalsIgnoreCase(localNetDisconnect)) {
				showToast(R.string.local_net_disconnect);
			} else if (code.equalsIgnoreCase(mcuCreateConfFail)) {
				showToast(R.string.mcu_create_conf_fail);
			} else if (code.equalsIgnoreCase(mcuAllocateResFail)) {
				showToast(R.string.mcu_allocate_res_fail);
			} else if (code.equalsIgnoreCase(mgwAllocateResFail)) {
				showToast(R.string.mgw_allocate_res_fail);
			} else if (code.equalsIgnoreCase(mgwUnavailable)) {
				showToast(R.string.mgw_unailavle);
			} else if (code.equalsIgnoreCase(meetingNotExist)) {
				showToast(R.string.meeting_not_exist);
			} else if (code.equalsIgnoreCase(authenticationError)) {
				showToast(R.string.authentication_error);
			} else if (code.equalsIgnoreCase(mutedByConfManager)) {
				showToast(R.string.muted_by_conf_manager);
			} else if (code.equalsIgnoreCase(unmutedByConfManager)) {
				showToast(R.string.unmuted_by_conf_manager);
			} else if (code.equalsIgnoreCase(localRecording)) {
				showToast(R.string.device_state_local_recording);
			} else if (code.equalsIgnoreCase(telReachMaxtime)) {
				showToast(R.string.tel_reach_maxtime);
			} else if (code.equalsIgnoreCase(signalTimeout)) {
				// Signal and media timeouts show the same local-network-disconnect message as
				// LOCAL_NET_DISCONNECT itself.
				showToast(R.string.local_net_disconnect);
			} else if (code.equalsIgnoreCase(mediaTimeout)) {
				showToast(R.string.local_net_disconnect);
			} else if (code.equalsIgnoreCase(versionStaleLocal)) {
				showToast(R.string.version_stale_local);
			} else if (code.equalsIgnoreCase(versionStaleRemote)) {
				showToast(R.string.version_stale_remote);
			} else if (code.equalsIgnoreCase(unsupportCall)) {
				showToast(R.string.unsupport_call);
			} else if (code.equalsIgnoreCase(pstnAppCall)) {
				showToast(R.string.pstn_app_call);
			} else if (code.equalsIgnoreCase(pstnConfCall)) {
				// This is the first code in the chain shown for DISPLAY_DURATION, so it and every
				// later branch appear as long toasts.
				showToastFor(R.string.pstn_conf_call, DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(pstnEnConfLowBalance)) {
				// The resource is a format string filled with two arguments, the account name and
				// the formatted balance; contextRef.get() is used directly, so the context must
				// still be live here.
				showToastFor(
						contextRef.get().getString(
								R.string.pstn_en_conf_low_balance,
								accountInfo.getName(), accountInfo
										.formatBalance(accountInfo.getBalance())),
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(pstnHomeNemoLowBalance)) {
				showToastFor(R.string.pstn_home_nemo_low_balance,
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(pstnHomeNemoUnsupportDistrict)) {
				showToastFor(R.string.pstn_home_nemo_unsupport_district,
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(pstnOfficeNemoLowBalance)) {
				showToastFor(R.string.pstn_office_nemo_low_balance,
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(pstnOfficeNemoUnsupportDistrict)) {
				showToastFor(R.string.pstn_office_nemo_unsupport_district,
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(pstnEnNemoLowBalance)) {
				showToastFor(
						contextRef.get().getString(
								R.string.pstn_en_nemo_low_balance,
								accountInfo.getName(), accountInfo
										.formatBalance(accountInfo.getBalance())),
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(appSessionExceed)) {
				showToastFor(R.string.app_session_exceed, DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(homeNemoSessionExceed)) {
				showToastFor(R.string.home_nemo_session_exceed,
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(officeNemoSessionExceed)) {
				showToastFor(R.string.office_nemo_session_exceed,
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(confSessionExceed)) {
				showToastFor(R.string.conf_session_exceed, DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(enConfSessionExceedLowBalance)) {
				showToastFor(
						contextRef.get().getString(
								R.string.en_conf_session_exceed_low_balance,
								accountInfo.getName(), accountInfo
										.formatBalance(accountInfo.getBalance())),
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(normalConfSessionExceed)) {
				showToastFor(
						contextRef.get().getString(
								R.string.normal_conf_session_exceed,
								accountInfo.getName(), accountInfo
										.formatBalance(accountInfo.getBalance())),
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(largeConfSessionExceed)) {
				showToastFor(
						contextRef.get().getString(
								R.string.large_conf_session_exceed,
								accountInfo.getName(), accountInfo
										.formatBalance(accountInfo.getBalance())),
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(dehengLowBalance)) {
				// Unlike the low-balance branches with an enterprise prefix, this message is a
				// plain resource with no name or balance.
				showToastFor(R.string.deheng_low_balance, DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(cancel)) {
				// CANCEL is handled only here; showAddMoreFailed has no branch for it.
				showToastFor(R.string.call_cancel, DISPLAY_DURATION);
			}else if (code.equalsIgnoreCase(enNemoSessionExceedLowBalance)) {
				showToastFor(
						contextRef.get().getString(
								R.string.en_nemo_session_exceed_low_balance,
								accountInfo.getName(), accountInfo
										.formatBalance(accountInfo.getBalance())),
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(normalHomeNemoSessionExceed)) {
				showToastFor(R.string.normal_home_nemo_session_exceed,
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(normalOfficeNemoSessionExceed)) {
				showToastFor(R.string.normal_office_nemo_session_exceed,
						DISPLAY_DURATION);
			}  else if (code.equalsIgnoreCase(sessionExceedLimitTimeOut)) {
				showToastFor(R.string.session_exceed_limit_time_out, DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(confmgmtConfover)) {
				showToastFor(R.string.confmgmt_confover, DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(h323gwNoResource)) {
				showToastFor(R.string.h323gw_no_resource, DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(serviceReachMaxCount)) {
				showToastFor(R.string.service_reach_max_count,
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(serviceExpired)) {
				showToastFor(R.string.service_expired, DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(nenNormalConfSessionExceed)) {
				// This code reuses the office-device session-exceeded resource rather than a
				// message of its own.
				showToastFor(R.string.normal_office_nemo_session_exceed,
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(enterprisePstnNotAllowPostpay)) {
				showToastFor(R.string.enterprise_pstn_not_allow_postpay,
						DISPLAY_DURATION);
			} else if (code.contains(inRemoteControlling)) {
				// SOFT is checked before HARD, so a code that contains both words gets the device
				// message.
				if(code.contains("SOFT")){
					showToastFor(R.string.in_remote_controlling_device,
							DISPLAY_DURATION);
				}else if(code.contains("HARD")){
					showToastFor(R.string.in_remote_controlling,
							DISPLAY_DURATION);
				}else{
					showToastFor(R.string.in_remote_controlling,
							DISPLAY_DURATION);
				}
			} else if (code.equalsIgnoreCase(bootIncomplete)) {
				// BOOT_INCOMPLETE is shown with the peer_guiding resource.
				showToastFor(R.string.peer_guiding,
						DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(serviceCustomerBlacklist)) {
				showToastFor(R.string.service_customer_blacklist,
						DISPLAY_DURATION);
			} 
		}
	}

	/**
	 * The addmore_failed template is filled with two arguments: the caller's data first, then the
	 * resolved reason text. Codes that match no branch, including LOCAL_RECORDING, CANCEL and
	 * SERVICE_CUSTOMER_BLACKLIST, show nothing here, and PEER_NOT_FOUND posts no RxBus event.
	 */
	public static void showAddMoreFailed(String data, String code) {
		// Only the code is checked for null; data is passed to the template as it is.
		if (code != null) {
			if (code.equalsIgnoreCase(noUdpPackage)) {
				showToast(contextRef.get().getString(R.string.addmore_failed,
						data,
						contextRef.get().getString(R.string.no_udp_package)));
			} else if (code.equalsIgnoreCase(confmgmtKickout)) {
				showToast(contextRef.get().getString(R.string.addmore_failed,
						data,
						contextRef.get().getString(R.string.confmgmt_kickout)));
			} else if (code.equalsIgnoreCase(peerNotFound)) {
				showToast(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.peer_not_found)));
			} else if (code.equalsIgnoreCase(dontDisturb)) {
				showToast(contextRef.get().getString(
						R.string.addmore_failed,
						data,
						contextRef.get().getString(
								R.string.dial_error_disturb_nemo_number)));
			} else if (restMode.equalsIgnoreCase(code)
					|| restModePrivate.equalsIgnoreCase(code)) {
				showToast(contextRef.get().getString(
						R.string.addmore_failed,
						data,
						contextRef.get().getString(
								R.string.dial_error_disturb_nemo_number)));
			} else if (code.equalsIgnoreCase(busy)) {
				showToast(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.call_busy)));
			} else if (code.equalsIgnoreCase(expired)) {
				showToast(contextRef.get().getString(
						R.string.addmore_failed,
						data,
						contextRef.get().getString(
								R.string.dial_error_no_answer_nemo_number)));
			} else if (code.equalsIgnoreCase(noUdpPackageDup)) {
				showToast(contextRef.get().getString(
						R.string.addmore_failed,
						data,
						contextRef.get().getString(
								R.string.dial_error_disturb_nemo_number)));
			} else if (code.equalsIgnoreCase(userNotAllowed)) {
				showToast(contextRef.get().getString(
						R.string.addmore_failed,
						data,
						contextRef.get().getString(R.string.user_not_allowed)));
			} else if (code.equalsIgnoreCase(tempUnavailable)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.temp_unavailable)));
			} else if (code.equalsIgnoreCase(timeOut)) {
				showToast(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.call_time_out)));
			} else if (code.equalsIgnoreCase(peerNetDisconnect)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.peer_net_disconnect)));
			} else if (code.equalsIgnoreCase(invalidNemono)) {
				showToast(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.invalid_nemono)));
			} else if (code.equalsIgnoreCase(clientInterError)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.client_inter_error)));
			} else if (code.equalsIgnoreCase(localNetDisconnect)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.local_net_disconnect)));
			} else if (code.equalsIgnoreCase(mcuCreateConfFail)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.mcu_create_conf_fail)));
			} else if (code.equalsIgnoreCase(mcuAllocateResFail)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.mcu_allocate_res_fail)));
			} else if (code.equalsIgnoreCase(mgwAllocateResFail)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.mgw_allocate_res_fail)));
			} else if (code.equalsIgnoreCase(mgwUnavailable)) {
				showToast(contextRef.get().getString(
						R.string.addmore_failed,
						data,
						contextRef.get().getString(R.string.mgw_unailavle)));
			} else if (code.equalsIgnoreCase(meetingNotExist)) {
				showToast(contextRef.get().getString(
						R.string.addmore_failed,
						data,
						contextRef.get().getString(R.string.meeting_not_exist)));
			} else if (code.equalsIgnoreCase(authenticationError)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.authentication_error)));
			} else if (code.equalsIgnoreCase(mutedByConfManager)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.muted_by_conf_manager)));
			} else if (code.equalsIgnoreCase(unmutedByConfManager)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.unmuted_by_conf_manager)));
			} else if (code.equalsIgnoreCase(telReachMaxtime)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.tel_reach_maxtime)));
			} else if (code.equalsIgnoreCase(signalTimeout)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.local_net_disconnect)));
			} else if (code.equalsIgnoreCase(mediaTimeout)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.local_net_disconnect)));
			} else if (code.equalsIgnoreCase(versionStaleLocal)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.version_stale_local)));
			} else if (code.equalsIgnoreCase(versionStaleRemote)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.version_stale_remote)));
			} else if (code.equalsIgnoreCase(unsupportCall)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.unsupport_call)));
			} else if (code.equalsIgnoreCase(pstnAppCall)) {
				showToast(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.pstn_app_call)));
			} else if (code.equalsIgnoreCase(pstnConfCall)) {
				// As in showErrorCode, PSTN_CONF_CALL and every later branch switch from the short
				// default to DISPLAY_DURATION.
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.pstn_conf_call)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(pstnEnConfLowBalance)) {
				// Formatting happens on two levels: the inner reason is filled with the account
				// name and balance, and that result becomes the second argument of addmore_failed.
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(
								R.string.pstn_en_conf_low_balance, accountInfo.getName(), accountInfo.formatBalance(accountInfo.getBalance())))
						, DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(pstnHomeNemoLowBalance)) {
				showToastFor(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.pstn_home_nemo_low_balance)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(pstnHomeNemoUnsupportDistrict)) {
				showToastFor(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.pstn_home_nemo_unsupport_district)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(pstnOfficeNemoLowBalance)) {
				showToastFor(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.pstn_office_nemo_low_balance)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(pstnOfficeNemoUnsupportDistrict)) {
				showToastFor(contextRef.get()
						.getString(
								R.string.addmore_failed,
								data,
								contextRef.get().getString(
										R.string.pstn_office_nemo_unsupport_district)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(pstnEnNemoLowBalance)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(
								R.string.pstn_en_nemo_low_balance, accountInfo.getName(), accountInfo.formatBalance(accountInfo.getBalance())))
						, DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(appSessionExceed)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.app_session_exceed)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(homeNemoSessionExceed)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.home_nemo_session_exceed)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(officeNemoSessionExceed)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.office_nemo_session_exceed)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(confSessionExceed)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.conf_session_exceed)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(enConfSessionExceedLowBalance)) {
				// Same two-level formatting as the PSTN low-balance branches, with the enterprise
				// session-exceeded reason as the inner message.
				showToastFor(
						contextRef.get().getString(R.string.addmore_failed, data,
								contextRef.get().getString(
										R.string.en_conf_session_exceed_low_balance, accountInfo.getName(), accountInfo.formatBalance(accountInfo.getBalance()))), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(normalConfSessionExceed)) {
				showToastFor(
						contextRef.get().getString(R.string.addmore_failed, data,
								contextRef.get().getString(
										R.string.normal_conf_session_exceed, accountInfo.getName(), accountInfo.formatBalance(accountInfo.getBalance()))), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(largeConfSessionExceed)) {
				showToastFor(
						contextRef.get().getString(R.string.addmore_failed, data,
								contextRef.get()
										.getString(
												R.string.large_conf_session_exceed, accountInfo.getName(), accountInfo.formatBalance(accountInfo.getBalance()))), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(dehengLowBalance)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.deheng_low_balance)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(enNemoSessionExceedLowBalance)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.en_nemo_session_exceed_low_balance, accountInfo.getName(), accountInfo.formatBalance(accountInfo.getBalance()))), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(normalHomeNemoSessionExceed)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.normal_home_nemo_session_exceed)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(normalOfficeNemoSessionExceed)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.normal_office_nemo_session_exceed)), DISPLAY_DURATION);
			}    else if (code.equalsIgnoreCase(sessionExceedLimitTimeOut)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.session_exceed_limit_time_out)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(confmgmtConfover)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.confmgmt_confover)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(h323gwNoResource)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.h323gw_no_resource)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(serviceExpired)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.service_expired)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(serviceReachMaxCount)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.service_reach_max_count)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(nenNormalConfSessionExceed)) {
				// As in showErrorCode, this code reuses the office-device session-exceeded reason.
				showToastFor(contextRef.get().getString(R.string.addmore_failed,
						data, contextRef.get().getString(R.string.normal_office_nemo_session_exceed)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(enterprisePstnNotAllowPostpay)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed
						, data, contextRef.get().getString(R.string.enterprise_pstn_not_allow_postpay)), DISPLAY_DURATION);
			} else if (code.equalsIgnoreCase(bootIncomplete)) {
				showToastFor(contextRef.get().getString(R.string.addmore_failed
						, data, contextRef.get().getString(R.string.peer_guiding)), DISPLAY_DURATION);
			} else if (code.contains(inRemoteControlling)) {
				// SOFT wins over HARD, and no suffix falls back to the general remote-control
				// reason, as in showErrorCode.
				if(code.contains("SOFT")){
					showToastFor(contextRef.get().getString(R.string.addmore_failed
							, data, contextRef.get().getString(R.string.in_remote_controlling_device)), DISPLAY_DURATION);
				}else if(code.contains("HARD")){
					showToastFor(contextRef.get().getString(R.string.addmore_failed
							, data, contextRef.get().getString(R.string.in_remote_controlling)), DISPLAY_DURATION);
				}else{
					showToastFor(contextRef.get().getString(R.string.addmore_failed
							, data, contextRef.get().getString(R.string.in_remote_controlling)), DISPLAY_DURATION);
				}
			}
		}
	}

	/**
	 * Holds one Toast whose view holds a text field and an icon; the same view is reused for every
	 * icon message, so each call rewrites its text and icon.
	 */
	private class IconToast {
		private Toast toast;
		private TextView textView;
		private ImageView iconView;
		/**
		 * Exactly 2000 is not greater than the threshold in toastLength, so the default yields
		 * LENGTH_SHORT.
		 */
		private static final int DEFAULT_DURATION = 2000;

		/**
		 * The icon is set here, when the toast is built, and again by each show call.
		 */
		public IconToast(Context context, int icon) {
			toast = new Toast(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.toast_icon_view, null);
			// The layout must contain views with ids textview and icon of these types, or the
			// lookups or casts fail here.
			textView = (TextView) view.findViewById(R.id.textview);
			iconView = (ImageView) view.findViewById(R.id.icon);
			toast.setView(view);

			// Gives the toast an icon even before any show call sets one.
			iconView.setImageResource(icon);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}

		/**
		 * Uses the 2000 ms default, which gives a short toast.
		 */
		public void show(int msg) {
			showFor(msg, DEFAULT_DURATION);
		}

		/**
		 * With a live context the id is resolved to text and sent through showMessageFor, so line
		 * breaks are removed and the width rule applies.
		 */
		public void showFor(int msg, int duration) {
			// A duration of 0 or less returns at once without showing anything.
			if (duration > 0) {
				Context context = contextRef.get();
				if (context != null) {
					showMessageFor(context.getString(msg), duration);
				} else {
					// With the context gone, the resource id is set on the view directly, which
					// skips the line-break removal and the width cap.
					textView.setText(msg);
					toast.setDuration(toastLength(duration));
					toast.show();
				}
			}
		}

		public void showMessage(String message) {
			showMessageFor(message, DEFAULT_DURATION);
		}

		/**
		 * Displays text whose line breaks have been removed, capping the width for long text;
		 * unlike TextToast, this wrapper has no repeat filter.
		 */
		public void showMessageFor(String message, int duration) {
			if (duration > 0) {
				int paddingHorizontal = (int) (18 * scale);
				int paddingVertical = (int) (12 * scale);
				// Each CR and LF is removed with nothing put in its place, so "a\nb" becomes "ab";
				// the length checks below count the joined text.
				String singleLineMessage = message.replaceAll("\r|\n", "");
				if (singleLineMessage.length() > 24) {
					// For text longer than 24 characters the view is capped at 170 px times scale,
					// so the text wraps over more lines instead of widening the toast.
					textView.setMaxWidth((int) (170 * scale));
				}
				textView.setText(TransformationUtils.getString(singleLineMessage));

				// The millisecond duration is reduced to one of Toast's two lengths.
				toast.setDuration(toastLength(duration));
				toast.show();
			}
		}
	}

	/**
	 * The inflated layout root itself is cast to TextView, so toast_view must have a TextView as
	 * its root.
	 */
	private class TextToast {
		private Toast toast;
		private TextView textView;
		private static final int DEFAULT_DURATION = 2000;

		/**
		 * Builds one Toast with the inflated text view and centers it with no offset; it is reused
		 * for every plain text message.
		 */
		public TextToast(Context context) {
			toast = new Toast(context);
			textView = (TextView) LayoutInflater.from(context).inflate(
					R.layout.toast_view, null);
			toast.setView(textView);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}

		/**
		 * Uses the 2000 ms default, which gives a short toast.
		 */
		public void show(int msg) {
			showFor(msg, DEFAULT_DURATION);
		}

		/**
		 * Resolves the id with the live context so that the repeat filter and padding rules apply;
		 * without a context it sets the id directly and skips them.
		 */
		public void showFor(int msg, int duration) {
			if (duration > 0) {
				Context context = contextRef.get();
				if (context != null) {
					showMessageFor(context.getString(msg), duration);
				} else {
					textView.setText(msg);
					toast.setDuration(toastLength(duration));
					toast.show();
				}
			}
		}

		/**
		 * Uses the 2000 ms default, which toastLength turns into a short toast.
		 */
		public void showMessage(String message) {
			showMessageFor(message, DEFAULT_DURATION);
		}

		/**
		 * State for the repeat filter, held by the one shared TextToast; it starts empty, so the
		 * first message always shows.
		 */
		private String lastMessage = "";
		/**
		 * Wall-clock time of the last message that was actually displayed.
		 */
		private long lastShowTime;
		private final Logger logger = Logger.getLogger("AlertUtil");
		/**
		 * Shows text with padding and width set by its length, unless it repeats the last shown
		 * text too soon.
		 */
		public void showMessageFor(String message, int duration) {
			
			// A duration of 0 or less returns before the filter, so it neither shows a toast nor
			// updates the filter state.
			if (duration > 0) {
				long now = System.currentTimeMillis();
				// The toast shows if no message has been shown yet, if the text differs from the
				// last one, or if at least 500 ms have passed. For example, "Busy" at 1000 ms and
				// again at 1300 ms: the second is dropped. At 1500 ms it shows again, because a
				// dropped repeat does not move lastShowTime.
				if(TextUtils.isEmpty(lastMessage)||!lastMessage.equals(message)||now-lastShowTime >= 500){
					// show toast
					lastShowTime = now;
					lastMessage = message;
					int paddingHorizontal = (int) (18 * scale);
					int paddingVertical = (int) (12 * scale);
					String singleLineMessage = message.replaceAll("\r|\n", "");
					// Text of 8 characters or fewer gets 18 px by 12 px padding at scale 1.0;
					// longer text gets 18 px on all four sides.
					if (singleLineMessage.length() <= 8) {
						textView.setPadding(paddingHorizontal, paddingVertical,
								paddingHorizontal, paddingVertical);
					} else {
						textView.setPadding(paddingHorizontal,
								paddingHorizontal, paddingHorizontal,
								paddingHorizontal);
					}
					// Text longer than 24 characters is capped at 206 px times scale, wider than
					// the 170 px cap in IconToast.
					if (singleLineMessage.length() > 24) {
						textView.setMaxWidth((int) (206 * scale));
					}
					// The length checks above use the text with line breaks removed, and that same
					// text is what is displayed.
					textView.setText(TransformationUtils.getString(singleLineMessage));
					// With DISPLAY_DURATION of 5000 this gives LENGTH_LONG; with the 2000 default
					// it gives LENGTH_SHORT.
					toast.setDuration(toastLength(duration));
					toast.show();
				}else{
					// same message again within 500 ms: don't show this toast
					logger.info("======我也不知道了");
				}
				
			}
		}
	}

	/** Toast takes only its two lengths: a duration longer than the short one (2 s) shows long. */
	private static int toastLength(int duration) {
		// For example, 2000 gives LENGTH_SHORT, while 2001 and 5000 give LENGTH_LONG; the actual
		// on-screen time is set by the platform, not by the number passed in.
		return duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}

	/**
	 * A hook with no arguments and no result, which callers implement to be called back.
	 */
	public interface Callback {
		public void call();
	}
}
