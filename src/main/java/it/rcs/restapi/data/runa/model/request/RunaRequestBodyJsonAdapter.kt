/*
 * Maps RunaRequestBody to and from a JSON object with eighteen nullable properties, handing each
 * nested object to the Moshi adapter for its own type. fromJson collects the values it finds into
 * locals, one per property, and records in a bitmask which properties appeared. It then builds the
 * object through the plain constructor when every name was present, or else through a reflective
 * constructor that applies defaults, cached in constructorRef. toJson writes all eighteen names in
 * a fixed order.
 */
package it.rcs.restapi.data.runa.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RunaRequestBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RunaRequestBody>() {
  /**
   * The position of each name here is the index that selectName returns, so the branches of the
   * when in fromJson must keep this same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("providerId", "sessionId",
      "applicationId", "templateId", "email", "newPassword", "repeatPassword", "token",
      "providerPassword", "userEmail", "userImpersonificator", "externalAppId", "oauthUserId",
      "userId", "stdAuth", "socialLogin", "user", "userTracking")

  /**
   * One String adapter serves all fourteen string properties; the property name passed here is
   * only the first of them.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "providerId")

  private val nullableStdAuthAdapter: JsonAdapter<StdAuth?> = moshi.adapter(StdAuth::class.java,
      emptySet(), "stdAuth")

  private val nullableSocialLoginAdapter: JsonAdapter<SocialLogin?> =
      moshi.adapter(SocialLogin::class.java, emptySet(), "socialLogin")

  private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java, emptySet(),
      "user")

  private val nullableUserTrackingAdapter: JsonAdapter<UserTracking?> =
      moshi.adapter(UserTracking::class.java, emptySet(), "userTracking")

  @Volatile
  private var constructorRef: Constructor<RunaRequestBody>? = null

  /**
   * Capacity 37 is the exact length of "GeneratedJsonAdapter(RunaRequestBody)": 21 characters,
   * plus 15, plus 1.
   */
  override fun toString(): String = buildString ( capacity = 37 ) {
      append("GeneratedJsonAdapter(").append("RunaRequestBody").append(')')
  }

  override fun fromJson(reader: JsonReader): RunaRequestBody {
    var providerId: String? = null
    var sessionId: String? = null
    var applicationId: String? = null
    var templateId: String? = null
    var email: String? = null
    var newPassword: String? = null
    var repeatPassword: String? = null
    var token: String? = null
    var providerPassword: String? = null
    var userEmail: String? = null
    var userImpersonificator: String? = null
    var externalAppId: String? = null
    var oauthUserId: String? = null
    var userId: String? = null
    var stdAuth: StdAuth? = null
    var socialLogin: SocialLogin? = null
    var user: User? = null
    var userTracking: UserTracking? = null
    // Starts with every bit set, and each property read clears its own bit. A bit still set at the
    // end means that name never appeared in the JSON.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Names not in options are dropped together with their values, so an unknown key neither
          // fails parsing nor touches the mask.
          reader.skipName()
          reader.skipValue() }
        0 -> {
          providerId = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null is kept as
          // null rather than replaced by a default.
          mask = mask and 1.inv() }
        1 -> {
          sessionId = nullableStringAdapter.fromJson(reader)
          mask = mask and 2.inv() }
        2 -> {
          applicationId = nullableStringAdapter.fromJson(reader)
          mask = mask and 4.inv() }
        3 -> {
          templateId = nullableStringAdapter.fromJson(reader)
          mask = mask and 8.inv() }
        4 -> {
          email = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x10.inv() }
        5 -> {
          newPassword = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x20.inv() }
        6 -> {
          repeatPassword = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x40.inv() }
        7 -> {
          token = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x80.inv() }
        8 -> {
          providerPassword = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x100.inv() }
        9 -> {
          userEmail = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x200.inv() }
        10 -> {
          userImpersonificator = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x400.inv() }
        11 -> {
          externalAppId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x800.inv() }
        12 -> {
          oauthUserId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x1000.inv() }
        13 -> {
          userId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x2000.inv() }
        14 -> {
          stdAuth = nullableStdAuthAdapter.fromJson(reader)
          mask = mask and 0x4000.inv() }
        15 -> {
          socialLogin = nullableSocialLoginAdapter.fromJson(reader)
          mask = mask and 0x8000.inv() }
        16 -> {
          user = nullableUserAdapter.fromJson(reader)
          mask = mask and 0x10000.inv() }
        17 -> {
          userTracking = nullableUserTrackingAdapter.fromJson(reader)
          mask = mask and 0x20000.inv() }
        else -> continue
      }
    }
    reader.endObject()
    // Clearing all eighteen low bits (0x3FFFF) of -1 gives -262144, so this holds only when every
    // property name was read. For example, a body holding only "email" and "token" clears just
    // bits 4 and 7, and the result goes to the reflective path below.
    if (mask == -262144) {
      return RunaRequestBody(providerId, sessionId, applicationId, templateId, email, newPassword,
          repeatPassword, token, providerPassword, userEmail, userImpersonificator, externalAppId,
          oauthUserId, userId, stdAuth, socialLogin, user, userTracking)
    }
    // Looks up the constructor that takes the eighteen properties plus an Int mask and
    // Util.DEFAULT_CONSTRUCTOR_MARKER. In that call, each set bit makes the constructor use that
    // parameter's default in place of the null passed.
    val localConstructor = this.constructorRef
        ?: RunaRequestBody::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          StdAuth::class.java, SocialLogin::class.java, User::class.java, UserTracking::class.java,
          Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The mask carries the bits still set for absent names, and the trailing null fills the marker
    // slot.
    return localConstructor.newInstance(providerId, sessionId, applicationId, templateId, email,
        newPassword, repeatPassword, token, providerPassword, userEmail, userImpersonificator,
        externalAppId, oauthUserId, userId, stdAuth, socialLogin, user, userTracking, mask, null)
  }

  /**
   * Writes every property name in options order, whether or not the value is null. For each null,
   * the writer's serializeNulls setting decides whether the name is actually emitted.
   */
  override fun toJson(writer: JsonWriter, value_: RunaRequestBody?) {
    // A null body is rejected instead of being written as JSON null; callers that need that
    // behaviour wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("providerId")
    nullableStringAdapter.toJson(writer, value_.providerId)
    writer.name("sessionId")
    nullableStringAdapter.toJson(writer, value_.sessionId)
    writer.name("applicationId")
    nullableStringAdapter.toJson(writer, value_.applicationId)
    writer.name("templateId")
    nullableStringAdapter.toJson(writer, value_.templateId)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("newPassword")
    nullableStringAdapter.toJson(writer, value_.newPassword)
    writer.name("repeatPassword")
    nullableStringAdapter.toJson(writer, value_.repeatPassword)
    writer.name("token")
    nullableStringAdapter.toJson(writer, value_.token)
    writer.name("providerPassword")
    nullableStringAdapter.toJson(writer, value_.providerPassword)
    writer.name("userEmail")
    nullableStringAdapter.toJson(writer, value_.userEmail)
    writer.name("userImpersonificator")
    nullableStringAdapter.toJson(writer, value_.userImpersonificator)
    writer.name("externalAppId")
    nullableStringAdapter.toJson(writer, value_.externalAppId)
    writer.name("oauthUserId")
    nullableStringAdapter.toJson(writer, value_.oauthUserId)
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("stdAuth")
    nullableStdAuthAdapter.toJson(writer, value_.stdAuth)
    writer.name("socialLogin")
    nullableSocialLoginAdapter.toJson(writer, value_.socialLogin)
    writer.name("user")
    nullableUserAdapter.toJson(writer, value_.user)
    writer.name("userTracking")
    nullableUserTrackingAdapter.toJson(writer, value_.userTracking)
    writer.endObject()
  }
}
