/*
 * Translates raw hardware key codes into the codes the system acts on. transformMixKey is the
 * entry point. Codes listed by isLongOrShortKey go to longOrShortTransform, which yields one code
 * for a tap and another for a hold. Codes listed by isDiffStateKey go to diffStateKey, which picks
 * a code from the current phone-call state. Any other code yields 0. isMixKey lists exactly the
 * union of those two sets. transformEnterKey swaps Enter for DPAD_CENTER when the current activity
 * name matches one fixed name.
 */
package com.selrador.system.policy;

import android.view.KeyEvent;

import com.selrador.system.entity.aidl.PhoneCallInfo;
import com.selrador.system.handler.SourceManagerHandler;
import com.selrador.system.service.SpdService;
import com.selrador.system.utils.LogUtil;

public class KeyPolicy {

    public static final String TAG = "KeyPolicy";

    /**
     * Always false, so no code is classified here as an Android system key.
     */
    public static boolean isAndroidSystemKey(int keyCode) {

        return false;
    }

    /**
     * Always false as well.
     */
    public static boolean isSpdKey(int keyCode) {

        return false;
    }

    /**
     * Exactly the 7 long/short codes plus the 13 call-state codes, 20 in all. A code added to
     * either list has to be added here to keep that union.
     */
    public static boolean isMixKey(int keyCode) {
        switch (keyCode) {
            case 370:
            case 371:
            case 422:
            case 423:
            case 426:
            case 427:
            case 428:
            case 429:
            case 430:
            case 431:
            case 461:
            case 462:
            case 465:
            case 466:
            case 469:
            case 485:
            case 487:
            case 488:
            case 499:
            case 500:

                return true;
            default:

                return false;
        }
    }

    /**
     * Membership test only, nothing is transformed. It shares no code with isMixKey, but several
     * transform outputs, such as 362, 369 and 421, are in this list.
     */
    public static boolean isEnterSourceKey(int keyCode) {
        switch (keyCode) {
            case 361:
            case 362:
            case 364:
            case 365:
            case 366:
            case 367:
            case 368:
            case 369:
            case 372:
            case 373:
            case 374:
            case 375:
            case 376:
            case 377:
            case 378:
            case 379:
            case 380:
            case 381:
            case 382:
            case 383:
            case 384:
            case 385:
            case 386:
            case 387:
            case 388:
            case 389:
            case 390:
            case 391:
            case 407:
            case 408:
            case 410:
            case 411:
            case 420:
            case 421:
            case 438:
            case 439:
            case 460:
            case 463:
            case 468:
            case 470:
            case 471:
            case 480:
            case 481:
            case 482:
            case 484:
            case 486:
            case 489:
            case 498:
                return true;
            default:
                return false;
        }
    }

    /**
     * The seven codes that have a case in transformMixKeyByLOS.
     */
    public static boolean isLongOrShortKey(int keyCode) {
        switch (keyCode) {
            case 370:
            case 371:
            case 461:
            case 462:
            case 469:
            case 485:
            case 499:

                return true;
            default:

                return false;
        }
    }

    /**
     * The 13 codes that each have a case in diffStateKey's switch.
     */
    private static boolean isDiffStateKey(int keyCode) {
        switch (keyCode) {
            case 422:
            case 423:
            case 426:
            case 427:
            case 428:
            case 429:
            case 430:
            case 431:
            case 465:
            case 466:
            case 487:
            case 488:
            case 500:
                return true;
            default:

                return false;
        }
    }

    /**
     * One flag for all long/short keys, so the first down of any of them resets it for the others.
     */
    private static boolean isExe = false;

    /**
     * action is 0 for down and 1 for up, and repeatCount comes from the key event. A result of 0
     * means no code for this event, which is also what codes outside both lists get.
     */
    public static int transformMixKey(int keyCodec, int action, int repeatCount) {
        int keyget = 0;

        LogUtil.DLOG(TAG, "codec = " + keyCodec);
        LogUtil.DLOG(TAG, "action = " + action);
        LogUtil.DLOG(TAG, "repeatCount = " + repeatCount);

        if (isLongOrShortKey(keyCodec)) {
            keyget = longOrShortTransform(keyCodec, action, repeatCount);
        } else if (isDiffStateKey(keyCodec)) {
            keyget = diffStateKey(keyCodec, action, repeatCount);
        }


        return keyget;
    }


    private class CallStatus {
        public static final int idle = 0;
        public static final int incoming = 1;
        public static final int dailing = 2;
        public static final int talking = 3;
        public static final int other = 10;

    }

    /**
     * Reads two call states. phoneCallState is the callStatus of getSourceInfo(8), or 0 when that
     * is null. zjCallState maps SourceManagerHandler.zjStatus to 1 for call on, 2 for ring on, 3
     * for ring off, and 0 for anything else, null included.
     */
    private static int diffStateKey(int keyCode, int action, int repeatCount) {
        int key = 0;

        PhoneCallInfo phoneCallInfo = (PhoneCallInfo) SpdService.getInstance().getSourceInfo(8);
        int phoneCallState = 0;
        if (phoneCallInfo != null) {
            phoneCallState = phoneCallInfo.callStatus;
        }

        int zjCallState = 0;
        LogUtil.DLOG("KeyPolicy", "SourceManagerHandler.zjStatus = " + SourceManagerHandler.zjStatus + " keyCode:" + keyCode);
        if ("PHONE_CALL_ON".equals(SourceManagerHandler.zjStatus)) {
            zjCallState = 1;
        } else if ("PHONE_RING_ON".equals(SourceManagerHandler.zjStatus)) {
            zjCallState = 2;
        } else if ("PHONE_RING_OFF".equals(SourceManagerHandler.zjStatus)) {
            zjCallState = 3;
        }

        // Most cases follow one of two rules. "phoneCallState != 1 && zjCallState <= 0" keeps the
        // first code unless the state is 1 or any zj status is set. "phoneCallState == 0 &&
        // zjCallState <= 0" keeps it only when both are idle. Otherwise the result is 424 or 425.
        // Example for 423: state 1 gives 424, state 2 with no zj status gives 425, and both at 0
        // give 421.
        switch (keyCode) {
            case 422:
                if (phoneCallState != 1 && zjCallState <= 0) {
                    key = 421;
                } else {
                    key = 424;
                }
                break;
            case 423:
                if (phoneCallState == 1 || zjCallState == 2) {
                    key = 424;
                } else if (phoneCallState != 0 || zjCallState == 1) {
                    key = 425;
                } else {
                    key = 421;
                }
                break;
            case 426:
                if (phoneCallState != 1 && zjCallState <= 0) {
                    key = 88;
                } else {
                    key = 424;
                }
                break;
            case 427:
                if (phoneCallState == 0 && zjCallState <= 0) {
                    key = 87;
                } else {
                    key = 425;
                }
                break;
            // Both first branches give 424, so 428 yields 424 for state 1, for ring on, or when
            // fully idle. Any other mix, e.g. phoneCallState 3 or zjCallState 3, gives 425.
            case 428:
                if (phoneCallState == 1 || zjCallState == 2) {
                    key = 424;
                } else if (phoneCallState == 0 && zjCallState <= 0) {
                    key = 424;
                } else {
                    key = 425;
                }
                break;
            case 429:
                if (phoneCallState == 0 && zjCallState <= 0) {
                    key = 91;
                } else {
                    key = 425;
                }
                break;
            case 430:
                if (phoneCallState != 1 && zjCallState <= 0) {
                    key = 88;
                } else {
                    key = 424;
                }
                break;
            case 431:
                if (phoneCallState == 0 && zjCallState <= 0) {
                    key = 87;
                } else {
                    key = 425;
                }
                break;
            case 465:
                if (phoneCallState == 0 && zjCallState <= 0) {
                    key = 362;
                } else {
                    key = 425;
                }
                break;
            case 466:
                if (phoneCallState != 1 && zjCallState <= 0) {
                    key = 362;
                } else {
                    key = 424;
                }
                break;
            case 487:
                if (phoneCallState == 0 && zjCallState <= 0) {
                    key = 416;
                } else {
                    key = 425;
                }
                break;
            case 488:
                if (phoneCallState != 1 && zjCallState <= 0) {
                    key = 417;
                } else {
                    key = 424;
                }
                break;
            case 500:
                if (phoneCallState == 0 && zjCallState <= 0) {
                    key = 4;
                } else {
                    key = 425;
                }
                break;
        }
        // 0 would come only from a code with no case, which transformMixKey never passes here.
        return key;
    }

    /**
     * Action 0 is down, 1 is up. Long press fires once on the down with repeatCnt exactly 10; a
     * short press fires on an up with fewer than 10 repeats, unless the long press fired. Example:
     * downs at 0 to 3, then up, gives the short code on the up.
     */
    private static int longOrShortTransform(int keyCode, int action, int repeatCnt) {
        int keyget = 0;
        if (action == 0) {
            // The first down of a press clears the flag; once the long press fires, the up stays
            // suppressed however long the key is held.
            if (repeatCnt == 0) {
                isExe = false;
            }

            // long press: repeat count reached 10
            if (repeatCnt == 10) {
                isExe = true;
                keyget = transformMixKeyByLOS(keyCode, 1);
            }
        } else if (action == 1 && repeatCnt < 10 && isExe == false) {
            isExe = true;

            keyget = transformMixKeyByLOS(keyCode, 0);

        }

        return keyget;
    }

    /**
     * shortLongKey 0 picks the tap code and 1 the hold code; e.g. 461 gives 364 when tapped and
     * 407 when held. 370 and 462 map to the same pair, and 371 and 499 share the tap code 369.
     */
    private static int transformMixKeyByLOS(int keyCode, int shortLongKey) {
        int key = 0;
        switch (keyCode) {
            case 370:
                if (shortLongKey == 0) {
                    key = 82;
                } else {
                    key = 369;
                }
                break;
            case 371:
                if (shortLongKey == 0) {
                    key = 369;
                } else {
                    key = 362;
                }
                break;
            case 461:
                if (shortLongKey == 0) {
                    key = 364;
                } else {
                    key = 407;
                }
                break;
            case 462:
                if (shortLongKey == 0) {
                    key = 82;
                } else {
                    key = 369;
                }
                break;
            case 469:
                if (shortLongKey == 0) {
                    key = 382;
                } else {
                    key = 468;
                }
                break;
            case 485:
                if (shortLongKey == 0) {
                    key = 362;
                } else {
                    key = 432;
                }
                break;
            case 499:
                if (shortLongKey == 0) {
                    key = 369;
                } else {
                    key = 447;
                }
                break;
        }

        return key;
    }

    /**
     * Only KEYCODE_ENTER matches; the numpad Enter key has a different code and returns false.
     */
    public static boolean isEnterKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return false;
    }

    /**
     * Queries SpdService on every call. A null or different activity name keeps ENTER, because
     * equals is called on the constant.
     */
    public static int transformEnterKey() {
        String topName = SpdService.getInstance().getCurrentActivityName();
        if("com.huawei.hicar".equals(topName)){
            return KeyEvent.KEYCODE_DPAD_CENTER;
        }
        return KeyEvent.KEYCODE_ENTER;
    }
}
