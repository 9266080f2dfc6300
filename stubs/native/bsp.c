/*
 * Stand-in for libbsp, the game and the cocos2d-x engine in native code. Each native method that
 * the Java side calls reports its name and arguments through android.util.Log under the tag
 * "bsp", as "name(arg, arg)": strings as they are, arrays as [a, b], null as null.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

typedef struct { char text[8192]; size_t len; int args; } Call;

static void add(Call *c, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    if (c->len < sizeof c->text)
        c->len += vsnprintf(c->text + c->len, sizeof c->text - c->len, fmt, ap);
    va_end(ap);
}

static void sep(Call *c)
{
    add(c, c->args++ ? ", " : "");
}

static void add_object(JNIEnv *env, Call *c, jobject o)
{
    if (o == NULL) { add(c, "null"); return; }
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jstring s = (jstring)(*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;"));
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    add(c, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void arg_object(JNIEnv *env, Call *c, jobject o) { sep(c); add_object(env, c, o); }
static void arg_int(Call *c, int i) { sep(c); add(c, "%d", i); }
static void arg_float(Call *c, double f) { sep(c); add(c, "%g", f); }
static void arg_bool(Call *c, jboolean b) { sep(c); add(c, b ? "true" : "false"); }

static void arg_strings(JNIEnv *env, Call *c, jobjectArray a)
{
    sep(c);
    if (a == NULL) { add(c, "null"); return; }
    add(c, "[");
    for (jsize i = 0; i < (*env)->GetArrayLength(env, a); i++) {
        add(c, i ? ", " : "");
        add_object(env, c, (*env)->GetObjectArrayElement(env, a, i));
    }
    add(c, "]");
}

static void arg_floats(JNIEnv *env, Call *c, jfloatArray a)
{
    sep(c);
    jsize n = (*env)->GetArrayLength(env, a);
    jfloat values[n > 0 ? n : 1];
    (*env)->GetFloatArrayRegion(env, a, 0, n, values);
    add(c, "[");
    for (jsize i = 0; i < n; i++)
        add(c, i ? ", %g" : "%g", values[i]);
    add(c, "]");
}

static void report(JNIEnv *env, Call *c)
{
    add(c, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "bsp"), (*env)->NewStringUTF(env, c->text));
}

#define CALL(name) Call c = { "", 0, 0 }; add(&c, "%s(", name)

#define BILLING(m) Java_com_gallador_cocoskit_services_billing_GooglePlayBillingService_##m
JNIEXPORT void JNICALL BILLING(populateProduct)(JNIEnv *env, jclass cls, jstring productId, jstring dumbId, jstring identifier, jfloat price, jstring currencyCode)
{
    CALL("populateProduct");
    arg_object(env, &c, productId); arg_object(env, &c, dumbId); arg_object(env, &c, identifier);
    arg_float(&c, price); arg_object(env, &c, currencyCode);
    report(env, &c);
}

JNIEXPORT void JNICALL BILLING(reportPurchaseState)(JNIEnv *env, jclass cls, jint status, jstring identifier, jstring transactionId, jstring receipt, jstring signature)
{
    CALL("reportPurchaseState");
    arg_int(&c, status); arg_object(env, &c, identifier); arg_object(env, &c, transactionId);
    arg_object(env, &c, receipt); arg_object(env, &c, signature);
    report(env, &c);
}

JNIEXPORT void JNICALL BILLING(productInfoRequestComplete)(JNIEnv *env, jclass cls)
{
    CALL("productInfoRequestComplete"); report(env, &c);
}

#define GAMES(m) Java_com_gallador_cocoskit_services_googleplaygames_GooglePlayGamesService_##m
JNIEXPORT void JNICALL GAMES(00024LeaderboardListener_onLeaderboardResult)(JNIEnv *env, jobject self, jobjectArray names, jfloatArray scores)
{
    CALL("onLeaderboardResult"); arg_strings(env, &c, names); arg_floats(env, &c, scores); report(env, &c);
}

JNIEXPORT void JNICALL GAMES(onConnected)(JNIEnv *env, jobject self)
{
    CALL("onConnected"); report(env, &c);
}

JNIEXPORT void JNICALL GAMES(onSignInError)(JNIEnv *env, jobject self, jint error, jstring message)
{
    CALL("onSignInError"); arg_int(&c, error); arg_object(env, &c, message); report(env, &c);
}

#define CHARTBOOST(m) Java_com_chartboost_android_ChartboostService_##m
JNIEXPORT void JNICALL CHARTBOOST(interstitialAdWillHide)(JNIEnv *env, jobject self)
{
    CALL("interstitialAdWillHide"); report(env, &c);
}

JNIEXPORT void JNICALL CHARTBOOST(interstitialAdWillBeShown)(JNIEnv *env, jobject self)
{
    CALL("interstitialAdWillBeShown"); report(env, &c);
}

JNIEXPORT void JNICALL CHARTBOOST(interstitialAdWasClicked)(JNIEnv *env, jobject self)
{
    CALL("interstitialAdWasClicked"); report(env, &c);
}

JNIEXPORT void JNICALL Java_com_gallador_cocoskit_advertising_revmob_RevMobInterstitialAd_revmobAdDismissed(JNIEnv *env, jclass cls)
{
    CALL("revmobAdDismissed"); report(env, &c);
}

#define GREYSTRIPE(m) Java_com_gallador_cocoskit_advertising_greystripe_GreystripeInterstitialAd_##m
JNIEXPORT void JNICALL GREYSTRIPE(gsAdDismissed)(JNIEnv *env, jclass cls)
{
    CALL("gsAdDismissed"); report(env, &c);
}

JNIEXPORT void JNICALL GREYSTRIPE(gsAdFailed)(JNIEnv *env, jclass cls)
{
    CALL("gsAdFailed"); report(env, &c);
}

JNIEXPORT void JNICALL Java_com_gallador_cocoskit_nativeui_ConfirmationDialog_onResult(JNIEnv *env, jclass cls, jboolean result)
{
    CALL("onResult"); arg_bool(&c, result); report(env, &c);
}

#define FACEBOOK(m) Java_com_gallador_netgameskit_social_facebook_##m
JNIEXPORT void JNICALL FACEBOOK(FacebookDialog_onDialogCompletes)(JNIEnv *env, jclass cls, jboolean wasCanceled)
{
    CALL("onDialogCompletes"); arg_bool(&c, wasCanceled); report(env, &c);
}

JNIEXPORT void JNICALL FACEBOOK(FacebookService_nativeOnStateChanged)(JNIEnv *env, jclass cls, jobject state)
{
    CALL("nativeOnStateChanged"); arg_object(env, &c, state); report(env, &c);
}

JNIEXPORT void JNICALL FACEBOOK(FacebookService_nativeOnReadPermissionsChanged)(JNIEnv *env, jclass cls)
{
    CALL("nativeOnReadPermissionsChanged"); report(env, &c);
}

JNIEXPORT void JNICALL FACEBOOK(FacebookService_nativeOnPublishPermissionsChanged)(JNIEnv *env, jclass cls)
{
    CALL("nativeOnPublishPermissionsChanged"); report(env, &c);
}

JNIEXPORT void JNICALL Java_com_gallador_netgameskit_external_adjust_AdjustTrackingService_reportTrackingResult(JNIEnv *env, jobject self, jboolean success, jobjectArray data)
{
    CALL("reportTrackingResult"); arg_bool(&c, success); arg_strings(env, &c, data); report(env, &c);
}
