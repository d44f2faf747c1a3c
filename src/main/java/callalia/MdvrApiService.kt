/*
 * Describes a backend's HTTP endpoints as a Retrofit interface. Each method becomes one request,
 * and Gson turns the JSON reply into the named parser model, which is delivered through an RxJava
 * Observable. Instances come from create in the companion, which picks the base URL and builds the
 * OkHttp client, so relative paths in the annotations resolve against that URL. With the RxJava2
 * adapter, a request is sent each time the returned Observable is subscribed.
 */
package callalia

import android.content.Context
import android.util.Log

import com.syrivan.mdvrfms.AlertRequestModel
import com.syrivan.mdvrfms.AlertRequestModelNew
import com.syrivan.mdvrfms.model.AlertDetailModel
import com.syrivan.mdvrfms.model.CheckAppUpdateModel
import com.syrivan.mdvrfms.model.ClientLoginModel
import com.syrivan.mdvrfms.model.DynamicRequestModel
import com.syrivan.mdvrfms.model.IgnitionDetailsModel
import com.syrivan.mdvrfms.model.IgnitionHistoryDetails
import com.syrivan.mdvrfms.model.RequestVideoModel
import com.syrivan.mdvrfms.model.UpdateMobileAppVersionModel
import com.syrivan.mdvrfms.model.UserIdModel
import com.syrivan.mdvrfms.model.UserLoginModel
import com.syrivan.mdvrfms.model.VehicleStatusListModel
import com.syrivan.mdvrfms.parser.BaseParser
import com.syrivan.mdvrfms.parser.CheckUpdatesParser
import com.syrivan.mdvrfms.parser.TmStatusParser

import commonclasses.AppUtils
import commonclasses.URLs

import io.reactivex.Observable

import java.util.HashMap

import model.DummyDataModel

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import parser.AlertParser
import parser.ClientLoginParser
import parser.DashBoardDetailParser
import parser.DynamicListParser
import parser.SessionIdParser
import parser.TripHistoryParser
import parser.TripListsParser
import parser.UserLoginParser
import parser.VehicleStatusListParser
import parser.VideoParser

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface MdvrApiService {

    /**
     * Account and password are sent as query parameters of a GET rather than in a body.
     */
    @GET("StandardApiAction_login.action")
    fun getSessionId(
        @Query("account") account: String,
        @Query("password") password: String
    ): Observable<SessionIdParser.Model.Result>

    @POST("GetVehicleStats")
    fun getDashboardDetail(@Body userId: UserIdModel): Observable<DashBoardDetailParser.Model.Result>

    @POST("GetVehicleStatus")
    fun getVehicleStatus(@Body userId: UserIdModel): Observable<VehicleStatusListParser.Model.Result>

    @POST("GetVehicleStatusList")
    fun getVehicleStatusList(@Body vehicleStatusList: VehicleStatusListModel): Observable<VehicleStatusListParser.Model.Result>

    @POST("GetTransitMixerStatus")
    fun getTMStatusDetails(@Body userId: UserIdModel): Observable<TmStatusParser.Model.Result>

    @POST("GetIgnitionDetails")
    fun getTripsList(@Body ignitionDetails: IgnitionDetailsModel): Observable<TripListsParser.Model.Result>

    @POST("GetIgnitionHistoryDetails")
    fun getTripHistroyDetails(@Body ignitionDetails: IgnitionHistoryDetails): Observable<TripHistoryParser.Model.Result>

    @POST("RequestAlertVideo")
    fun requestAlertVideo(@Body requestVideo: RequestVideoModel): Observable<BaseParser.Model.Result>

    @POST("GetAlertDetail")
    fun getAlertDataFCM(@Body requestVideo: AlertDetailModel): Observable<AlertParser.Model.Result>

    /**
     * Every parameter is a non-null String, so all twelve are always added to the query string,
     * and callers must format times and numbers themselves.
     */
    @GET("StandardApiAction_addDownloadTask.action")
    fun downloadSegmentVideo(
        @Query("jsession") jsession: String,
        @Query("did") did: String,
        @Query("fbtm") fbtm: String,
        @Query("fetm") fetm: String,
        @Query("sbtm") sbtm: String,
        @Query("setm") setm: String,
        @Query("lab") lab: String,
        @Query("fph") fph: String,
        @Query("vtp") vtp: String,
        @Query("len") len: String,
        @Query("chn") chn: String,
        @Query("dtp") dtp: String
    ): Observable<VideoParser.Model.Result>

    @GET("3/5")
    fun downloadVideo(
        @Query("DownType") type: String,
        @Query("jsession") jsession: String,
        @Query("DevIDNO") did: String,
        @Query("FLENGTH") length: String,
        @Query("FOFFSET") offset: String,
        @Query("MTYPE") mType: String,
        @Query("FPATH") fPath: String,
        @Query("SAVENAME") saveName: String
    ): Observable<ResponseBody>

    @POST("Logout")
    fun logOut(@Body userId: UserIdModel): Observable<BaseParser.Model.Result>

    @GET
    fun getDeviceId(@Url url: String, @Query("VehicleNo") username: String): Observable<TripListsParser.Model.Result>

    @POST("Login")
    fun requestUserLogin(@Body userLoginDetails: UserLoginModel): Observable<UserLoginParser.Model.Result>

    @POST("CheckAppUpdate")
    fun checkAppUpdate(@Body updateObject: CheckAppUpdateModel): Observable<CheckUpdatesParser.Model.Result>

    /**
     * The map is sent as a JSON object whose keys and values are whatever the caller put in it.
     */
    @POST("UpdateDeviceTokenV2")
    fun updateToken(@Body body: HashMap<String, Any>): Observable<BaseParser.Model.Result>

    @POST("URLAuthorization")
    fun requestClientLogin(@Body body: ClientLoginModel ): Observable<ClientLoginParser.Model.Result>

    @POST("UpdateMobileAppVersion")
    fun updateVersion(@Body clientRegistration: UpdateMobileAppVersionModel): Observable<BaseParser.Model.Result>

    /**
     * With the Gson converter, a String body is written as a quoted JSON string rather than raw
     * text, despite the explicit content type.
     */
    @POST("post")
    @Headers("Content-Type: application/json")
    fun postOnPostMan(@Body type:String): Observable<DummyDataModel.Model.Result>

    /**
     * This method and the next share the GetAlertStatus path, and Kotlin picks the overload from
     * the argument's static type.
     */
    @POST("GetAlertStatus")
    fun getAlertsDetail(@Body requestAlert: AlertRequestModel): Observable<AlertParser.Model.Result>

    @POST("GetAlertStatus")
    fun getAlertsDetail(@Body requestAlert: AlertRequestModelNew): Observable<AlertParser.Model.Result>

    /**
     * Posts to the same path as getVehicleStatus, but with a different body type and a different
     * reply model.
     */
    @POST("GetVehicleStatus")
    fun getDynamicList(@Body requestAlert: DynamicRequestModel): Observable<DynamicListParser.Model.Result>

    companion object {
        // A non-empty otherUrl always wins. With otherUrl empty, isBaseUrl true reads the saved
        // "baseUrl" preference and false uses URLs.PRODUCTION_URL, so create(false, ctx, "")
        // targets production. Retrofit's baseUrl throws if the chosen string is not a valid HTTP
        // URL.
        fun create(isBaseUrl: Boolean, context: Context, otherUrl: String): MdvrApiService {
            val prefUtils = AppUtils(context)
            // an empty otherUrl falls back to the stored base URL or the production URL
            val url = when {
                isBaseUrl && otherUrl=="" -> {
                    val baseUrl = prefUtils.getSharedPrefernce("baseUrl")
                    System.out.println("result of dynamic list =" + baseUrl)
                    baseUrl
                }
                !isBaseUrl && otherUrl=="" -> {
                    URLs.PRODUCTION_URL
                }
                otherUrl=="" -> {
                    ""
                }
                else -> {
                    otherUrl
                }
            }
            Log.e("MdvrApiService",url)
            // callTimeout caps the whole call at two minutes. An 80-second connect plus 60-second
            // read and write limits are still cut off at 120 seconds in total. Each create call
            // builds a new client.
            val client = OkHttpClient.Builder()
                    .callTimeout(2, java.util.concurrent.TimeUnit.MINUTES)
                    .connectTimeout(80, java.util.concurrent.TimeUnit.SECONDS)
                    .readTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
                    .writeTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
            // The RxJava2 call adapter is what lets the methods return Observable.
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(url)
                    .client(client.build())
                    .build()
            // Returns a runtime proxy that turns each method call into the request its annotations
            // describe.
            return retrofit.create(MdvrApiService::class.java)
        }
    }
}
