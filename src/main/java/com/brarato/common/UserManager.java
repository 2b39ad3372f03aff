/*
 * Holds the logged-in user's session data as one shared instance. Permission codes, preferences,
 * employees, department trees, post employees and setting items are kept in memory fields that are
 * mirrored to ObjectWriter storage under fixed keys, and the getters fall back to storage when a
 * field is null. refreshRequests starts independent RxJava requests that overwrite those fields
 * and files, and logout clears the fields, the stored objects and the shared CompositeDisposable.
 * refreshCommonInformation compares server hashes with SettingHashData rows and fetches only the
 * lookup lists that changed; writeSettingsListToSQLite and doWrite then clear and refill the
 * matching LitePal tables, followed by a city area load. The static helpers at the end filter the
 * cached preferences into option lists for contract forms.
 */
package com.brarato.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.brarato.base.cache.ThemeCache;
import com.brarato.base.cache.UserCache;
import com.brarato.base.context.AppProvider;
import com.brarato.base.net.Net;
import com.brarato.base.net.converter.MyGsononverterFactory;
import com.brarato.base.utils.EmptyUtils;
import com.brarato.base.utils.LogUtil;
import com.brarato.base.utils.ObjectWriter;
import com.brarato.base.utils.ext.ToastExtKt;
import com.brarato.form.model.helpers.Convert;
import com.brarato.modules.house.service.api.HouseService;
import com.brarato.modules.message.data.api.MessageApi;
import com.brarato.modules.usercenter.service.api.LoginService;
import com.brarato.modules.wallet.service.api.WalletService;
import com.brarato.service.api.GoodsDeliveryService;
import com.brarato.service.api.SettingsService;
import com.brarato.service.entity.litepal.BankData;
import com.brarato.service.entity.litepal.ChannelData;
import com.brarato.service.entity.litepal.CityAreaData;
import com.brarato.service.entity.litepal.CityAreaRoadData;
import com.brarato.service.entity.litepal.CityData;
import com.brarato.service.entity.litepal.ConfigData;
import com.brarato.service.entity.litepal.ContractRelationData;
import com.brarato.service.entity.litepal.ContractTagData;
import com.brarato.service.entity.litepal.CountryData;
import com.brarato.service.entity.litepal.DemandHouseTypeData;
import com.brarato.service.entity.litepal.DemandPointData;
import com.brarato.service.entity.litepal.Feature;
import com.brarato.service.entity.litepal.FlatmateTypeData;
import com.brarato.service.entity.litepal.HouseModelData;
import com.brarato.service.entity.litepal.HouseStateData;
import com.brarato.service.entity.litepal.IdCardTypeData;
import com.brarato.service.entity.litepal.IdentifiableModel;
import com.brarato.service.entity.litepal.JobData;
import com.brarato.service.entity.litepal.LivingCostTypeData;
import com.brarato.service.entity.litepal.OrientationData;
import com.brarato.service.entity.litepal.RoomTypeData;
import com.brarato.service.entity.litepal.SettingHashData;
import com.brarato.service.entity.response.CityAreaResponse;
import com.brarato.service.entity.response.CycleModel;
import com.brarato.service.entity.response.DepartLevel;
import com.brarato.service.entity.response.Employee;
import com.brarato.service.entity.response.PermissionResponse;
import com.brarato.service.entity.response.PostEmployeeResponse;
import com.brarato.service.entity.response.PreferencesResponse;
import com.brarato.service.entity.response.SettingItem;
import com.brarato.service.entity.response.SettingsListResponse;
import com.brarato.service.gsonconverter.GsonResponseBodyConverterCityArea;
import com.brarato.service.gsonconverter.GsonResponseBodyConverterSettingsList;
import com.brarato.ui.activity.login.LoginPsdActivity;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class UserManager {
    /**
     * Storage keys for the two department trees and the post employees. The refresh methods write
     * under these constants and logout deletes under them, so a change here covers both sides.
     */
    public static final String SP_DEPARTLEVEL = "object_departLevel";
    public static final String SP_DEPART_NO_LIMIT = "object_depart_no_limit";
    public static final String SP_POST_EMPLOYEE = "object_post_employee";
    /**
     * Created eagerly when the class loads, so getInstance never returns null. The static helpers
     * below also reach the private cycle-list fields through this reference.
     */
    private static UserManager manager = new UserManager();

    /**
     * In-memory copies of what ObjectWriter holds. Null means the value has not been loaded in
     * this process or was cleared by logout, and the getters then read storage again.
     */
    private PermissionResponse permissionCodes;
    private PreferencesResponse preference;
    private List<Employee> employees;
    private List<SettingItem> settingItems;
    private List<List<DepartLevel>> departLevel;
    private List<List<DepartLevel>> departNoLimit;
    private List<List<PostEmployeeResponse>> postEmployees;

    /**
     * Every network and database subscription started by this class is added to this bag. logout
     * clears it, which disposes pending refreshes so their results no longer reach the fields.
     */
    private CompositeDisposable disposableBag = new CompositeDisposable();

    /**
     * Private, so the only instance is the one created above.
     */
    private UserManager() {

    }

    /**
     * Returns the eagerly built instance; the synchronization only guards this read.
     */
    public static synchronized UserManager getInstance() {
        return manager;
    }

    /**
     * Fixed cycle option lists, one per rental mode, built on first use and then shared by every
     * caller of feeOnCycleList.
     */
    private List<IdentifiableModel> feeOnFlCycleList;
    private List<IdentifiableModel> feeOnFmCycleList;

    /**
     * 是否有权限操作
     */
    public boolean hasPermission(String permissionCode) {
        // Loads the saved permission response on first use, for example after the process restarts
        // while the user is still logged in.
        if (permissionCodes == null) {
            permissionCodes = (PermissionResponse) ObjectWriter.read(AppProvider.context
                    , "obj_permissionCodes");
        }

        // With nothing in memory or in storage the session can't be checked, so the user is sent
        // back to login and the check reports no permission.
        if (permissionCodes == null) {
            reLoginByPermissionFailed();
            return false;
        }
        List<String> list = permissionCodes.getCodeList();
        // The SUPER code grants every permission. Codes ["SUPER"] return true for any request,
        // codes ["A","B"] return true only for "A" or "B", and a null code list returns false.
        return (list != null) && (list.contains("SUPER") || list.contains(permissionCode));
    }

    /**
     * 是否开启折扣
     */
    public int discountPermission() {
        // Uses the same lazy load and login fallback as hasPermission; 0 is returned when no
        // permission data exists.
        if (permissionCodes == null) {
            permissionCodes = (PermissionResponse) ObjectWriter.read(AppProvider.context
                    , "obj_permissionCodes");
        }
        if (permissionCodes == null) {
            reLoginByPermissionFailed();
            return 0;
        }
        // Returns the discount type field of the saved response unchanged.
        return permissionCodes.getDiscountType();
    }

    /**
     * 是否是超级权限
     */
    public boolean isSuperPermission() {
        if (permissionCodes == null) {
            permissionCodes = (PermissionResponse) ObjectWriter.read(AppProvider.context
                    , "obj_permissionCodes");
        }

        if (permissionCodes == null) {
            reLoginByPermissionFailed();
            return false;
        }

        List<String> list = permissionCodes.getCodeList();
        // Unlike hasPermission, only the SUPER code counts here; a list that holds just the
        // specific code returns false.
        return (list != null) && list.contains("SUPER");
    }

    //是否开启租约固定
    public boolean isOpenContractFixed(boolean isFl) {
        // True only for shared rental (isFl false) when the preferences fix the span (FmSpanFixed
        // equals 1) and the user is not super master. Whole rental always returns false.
        return !isFl &&
                getPreference().getContractCheck().getFmSpanFixed() == 1 &&
                !UserCache.INSTANCE.isSuperMaster();
    }


    public PreferencesResponse getPreference() {
        // On a miss the stored object is read and cached. If storage holds nothing, or an object
        // of another type, a fresh empty PreferencesResponse is returned without caching, so the
        // next call tries storage again.
        if (preference == null) {
            Object obj = ObjectWriter.read(AppProvider.context, "obj_preference");
            if (obj != null && obj instanceof PreferencesResponse) {
                preference = (PreferencesResponse) obj;
                return preference;
            }
            return new PreferencesResponse();
        }

        return preference;
    }

    public List<Employee> getEmployees() {
        // An empty or missing stored list yields a new empty list that is not cached. Callers
        // never get null, and a later write by refreshEmployee is still picked up.
        if (employees == null) {
            List<Employee> temp = (List<Employee>) ObjectWriter.read(AppProvider.context, "obj_employees");
            if (temp != null && !temp.isEmpty()) {
                employees = temp;
                return employees;
            }
            return new ArrayList<>();
        }
        return employees;
    }

    public List<List<DepartLevel>> getDepartLevel() {
        if (departLevel == null) {
            // The cast is unchecked; the stored object is taken to be the list that
            // refreshDepartLevel wrote under the same key.
            List<List<DepartLevel>> temp = (List<List<DepartLevel>>) ObjectWriter.read(AppProvider.context, SP_DEPARTLEVEL);
            if (temp != null && !temp.isEmpty()) {
                departLevel = temp;
                return departLevel;
            }
            return new ArrayList<>();
        }
        return departLevel;
    }

    /**
     * Same lazy load as getDepartLevel, for the tree fetched without the selfLimit flag.
     */
    public List<List<DepartLevel>> getDepartLevelWithNoLimit() {
        if (departNoLimit == null) {
            List<List<DepartLevel>> temp = (List<List<DepartLevel>>) ObjectWriter.read(AppProvider.context, SP_DEPART_NO_LIMIT);
            if (temp != null && !temp.isEmpty()) {
                departNoLimit = temp;
                return departNoLimit;
            }
            return new ArrayList<>();
        }
        return departNoLimit;
    }

    /**
     * Same lazy load for the post employee groups written by refreshPostEmployee.
     */
    public List<List<PostEmployeeResponse>> getPostEmployees() {
        if (postEmployees == null) {
            List<List<PostEmployeeResponse>> temp = (List<List<PostEmployeeResponse>>) ObjectWriter.read(AppProvider.context, SP_POST_EMPLOYEE);
            if (temp != null && !temp.isEmpty()) {
                postEmployees = temp;
                return postEmployees;
            }
            return new ArrayList<>();
        }
        return postEmployees;
    }

    /**
     * Loads the setting items written by refreshSettingItem and returns an uncached empty list
     * when storage has none.
     */
    public List<SettingItem> getSettingItems() {
        if (settingItems == null) {
            List<SettingItem> temp = (List<SettingItem>) ObjectWriter.read(AppProvider.context, "obj_settingItem");
            if (temp != null && !temp.isEmpty()) {
                settingItems = temp;
                return settingItems;
            }
            return new ArrayList<>();
        }
        return settingItems;
    }

    /**
     * Picks the employee whose id equals the logged-in id in UserCache. With employee ids [5, 8]
     * and cached id 8 the second is returned; with cached id 3 the first is returned as the
     * fallback. Null only when no employees are known.
     */
    public Employee getDefaultEmployee() {
        List<Employee> employees = getEmployees();
        if (employees == null || employees.isEmpty()) {
            return null;
        }

        for (Employee employee : employees) {
            if (employee.getEmployeeId() == UserCache.INSTANCE.getEmployeeId()) {
                return employee;
            }
        }

        //返回默认的第一个
        return employees.get(0);
    }

    /**
     * Starts every refresh at once. Each runs on the io scheduler independently, so results arrive
     * in any order and none waits for another; callers read the new values later through the
     * getters.
     */
    public void refreshRequests() {
        refreshPermissionCode();
        refreshEmployee();
        refreshDepartLevel();
        refreshCommonInformation();
        refreshSettingItem();
        refreshJPushId();
        refreshPostEmployee();
        refreshDepartWithNoLimit();
    }

    /**
     * Requests the department tree with showEmployee, leafEmployee and selfLimit all set to 1,
     * then replaces both the field and the stored copy with the result.
     */
    private void refreshDepartLevel() {
        Map<String, Integer> map = new HashMap<>();
        map.put("showEmployee", 1);
        map.put("leafEmployee", 1);
        map.put("selfLimit", 1);
        disposableBag.add((Net.getRxRetrofit().create(WalletService.class).getDepartLevel(map))
                .subscribeOn(Schedulers.io())
                .subscribe(departLevel -> {
                            // Runs on an io thread. A failure goes to LogUtil::wsl and leaves the
                            // previous tree in place.
                            this.departLevel = departLevel;
                            ObjectWriter.write(AppProvider.context, this.departLevel, SP_DEPARTLEVEL);
                        }
                , LogUtil::wsl));
    }

    /**
     * Same request without selfLimit. The result is kept under its own field and key, so both
     * trees can be used side by side.
     */
    private void refreshDepartWithNoLimit() {
        Map<String, Integer> map = new HashMap<>();
        map.put("showEmployee", 1);
        map.put("leafEmployee", 1);
        disposableBag.add((Net.getRxRetrofit().create(WalletService.class).getDepartLevel(map))
                .subscribeOn(Schedulers.io())
                .subscribe(departLevel -> {
                            this.departNoLimit = departLevel;
                            ObjectWriter.write(AppProvider.context, this.departNoLimit, SP_DEPART_NO_LIMIT);
                        }
                        , LogUtil::wsl));
    }

    /**
     * Replaces the codes used by hasPermission, discountPermission and isSuperPermission; on error
     * the old codes stay in memory and storage.
     */
    private void refreshPermissionCode() {
        disposableBag.add(Net.getRxRetrofit().create(LoginService.class).permissionCode()
                .subscribeOn(Schedulers.io())
                .subscribe(permissionCodes -> {
                    this.permissionCodes = permissionCodes;
                    ObjectWriter.write(AppProvider.context, permissionCodes, "obj_permissionCodes");
                }, LogUtil::wsl)
        );
    }

    /**
     * Fetches employees with argument "1" and stores the response's data list in memory and under
     * obj_employees.
     */
    private void refreshEmployee() {
        disposableBag.add(Net.getRxRetrofit().create(LoginService.class).autoEmployee("1")
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    employees = response.getData();
                    ObjectWriter.write(AppProvider.context, response.getData(), "obj_employees");
                }, LogUtil::wsl));
    }

    /**
     * Fetches setting items from the goods delivery service and keeps the response's item list in
     * memory and in storage.
     */
    private void refreshSettingItem() {
        disposableBag.add((Net.getRxRetrofit().create(GoodsDeliveryService.class).getSettingItems())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    settingItems = response.getSettingitem();
                    ObjectWriter.write(AppProvider.context, response.getSettingitem(), "obj_settingItem");
                }, LogUtil::wsl));
    }

    /**
     * Sends this device's JPush registration id with source type 1 to the message service. The
     * response body is ignored and only errors are logged.
     */
    private void refreshJPushId() {
        String regId = JPushInterface.getRegistrationID(AppProvider.context);
        Log.e("wsl", "regId: " + regId);

        Map<String, Object> prams = new HashMap<>();
        prams.put("rgId", regId);
        prams.put("jpushSourceType", 1);

        disposableBag.add(
                Net.getRxRetrofit().create(MessageApi.class).jPushRegisterId(prams)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(body -> {

                        }, LogUtil::wsl)
        );
    }

    /**
     * Fetches the grouped post employees and replaces both the field and the stored copy.
     */
    private void refreshPostEmployee() {
        disposableBag.add(Net.getRxRetrofit().create(HouseService.class).getPostEmployees()
                .subscribeOn(Schedulers.io())
                .subscribe(postEmployees -> {
                            this.postEmployees = postEmployees;
                            ObjectWriter.write(AppProvider.context, this.postEmployees, SP_POST_EMPLOYEE);
                        }
                        , LogUtil::wsl));
    }

    /**
     * Called when permission data is missing. The toast is posted to the main looper because
     * callers may run on any thread. NEW_TASK allows starting from a context outside an activity,
     * and CLEAR_TASK removes the current back stack so the user can't go back to screens that need
     * permissions. The user cache is cleared last.
     */
    private void reLoginByPermissionFailed() {
        new Handler(Looper.getMainLooper()).post(() -> ToastExtKt.showError("用户权限获取失败, 请重新登录！"));

        Context context = AppProvider.context;
        Intent intent = new Intent(context, LoginPsdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        UserCache.INSTANCE.clear();
    }

    /**
     * 根据hash值比对, 只拉取有变化的设置列表并写入SQLite
     */
    @SuppressWarnings("unchecked")
    private void refreshCommonInformation() {
        // The seventeen lookup lists this method keeps in SQLite. Server hashes for any other key
        // are ignored, both when saving hashes and when choosing what to fetch.
        List<String> keys = Arrays.asList("citylist", "country", "bank", "job", "idcardtypes",
                "potentialflatmatetype", "demandhousetype", "demandpoint",
                "orientation", "livingcosttypelist", "potentialhousemodel",
                "potentialhousestate", "roomtype", "channel", "config", "contactrelationship",
                "contags");

        //清掉了原来SQLite的数据, 下面的逻辑就重新来过
        if (EmptyUtils.isEmpty(LitePal.findAll(CityData.class))) {
            LitePal.deleteAll(SettingHashData.class);
        }

        // A snapshot of the last saved hashes, taken before the request. The doOnNext below saves
        // the new hashes later, so the comparison uses this snapshot and not the updated table.
        Map<String, String> hashMap = new HashMap<>();
        List<SettingHashData> settingHashes = LitePal.findAll(SettingHashData.class);
        if (settingHashes != null) {
            for (SettingHashData settingHash : settingHashes) {
                hashMap.put(settingHash.getKey(), settingHash.getValue());
            }
        }

        disposableBag.add(
                Net.getRxRetrofit().create(SettingsService.class).getSettingsHasHList()
                        .doOnNext(map -> {
                            final List<SettingHashData> updateSources = new ArrayList<>();

                            for (final String key : map.keySet()) {
                                if (!keys.contains(key)) continue;

                                SettingHashData hash = new SettingHashData();
                                hash.setKey(key);
                                hash.setValue(map.get(key));
                                updateSources.add(hash);
                            }

                            //更新SQLite的hash值为新请求的hash值
                            LitePal.saveAllAsync(updateSources).listen(isSucceed ->
                                    LogUtil.kevin(new StringBuilder().append("async save settings hash").append(isSucceed ? "succeed" : "failed").toString()));
                        })
                        .flatMap(map -> {
                            // Example: with saved hashes {bank: a, job: b} and server hashes
                            // {bank: a, job: c, foo: x}, only job differs, so newKeys is [job],
                            // and foo is skipped because it is not in keys. With no saved hashes,
                            // all 17 keys are requested. A key missing from the local map also
                            // counts as changed, because equals against null is false.
                            String[] newKeys = null;
                            if (hashMap.size() == 0) {
                                //本地没有hash数据, 全部更新
                                newKeys = keys.toArray(new String[]{});
                            }
                            else {
                                List<String> updateKeys = new ArrayList<>();
                                for (String newKey : map.keySet()) {
                                    if (!keys.contains(newKey)) continue;

                                    String newValue = map.get(newKey);
                                    if (!newValue.equals(hashMap.get(newKey))) {
                                        updateKeys.add(newKey);
                                    }
                                }

                                newKeys = updateKeys.toArray(new String[]{});
                            }

                            List<String> list = Arrays.asList(newKeys);
                            if (list.size() == 0) {
                                // Nothing changed, so the stream completes without emitting;
                                // writeSettingsListToSQLite is not called and no table is touched.
                                return Observable.create(op -> op.onComplete());
                            }

                            // A separate Retrofit built with the settings list converter parses
                            // this response. The requested keys travel with it in
                            // SettingsUpdateEntity so the writer knows which tables to rebuild.
                            return Net.rBuilder()
                                    .addConverterFactory(MyGsononverterFactory.create(new GsonResponseBodyConverterSettingsList()))
                                    .build()
                                    .create(SettingsService.class)
                                    .getSettingsList(list)
                                    .map(response -> new SettingsUpdateEntity(list, response));
                        })
                        .subscribeOn(Schedulers.io())
                        .doOnEach(notification -> {
                            // doOnEach runs on every notification of this stream, including
                            // completion and error, so preferences are fetched again even when no
                            // list changed.
                            Net.getRxRetrofit()
                                    .create(SettingsService.class)
                                    .getPreferences()
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(this::writePreferences, LogUtil::wsl);
                        })
                        .subscribe(
                                this::writeSettingsListToSQLite,
                                throwable -> {
                                    // On failure the hashes are cleared, so the next run treats
                                    // every list as changed.
                                    LogUtil.e("UserManager", throwable.getLocalizedMessage());
                                    LitePal.deleteAllAsync(SettingHashData.class).listen((rowsAffected) -> {
                                    });
                                })
        );
    }

    /**
     * Calls logout on the server. For each response, local state is cleared on the io thread
     * before the result is delivered on the main thread. If the request fails, doOnNext never runs
     * and local data stays.
     */
    public Observable<ResponseBody> logout() {
        return Net.getRxRetrofit().create(LoginService.class).logout()
                .doOnNext(this::doCleanWorkAfterLogout)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Clears the theme and user caches, the stored session objects and the in-memory fields.
     * Clearing the bag first stops pending refreshes from refilling the fields afterwards.
     */
    private void doCleanWorkAfterLogout(ResponseBody body) {
        ThemeCache.INSTANCE.clear();
        UserCache.INSTANCE.clear();
        ObjectWriter.delete(AppProvider.context, "obj_user");
        ObjectWriter.delete(AppProvider.context, "obj_permissionCodes");
        disposableBag.clear();
        ObjectWriter.delete(AppProvider.context, "obj_preference");
        ObjectWriter.delete(AppProvider.context, "obj_employees");
        ObjectWriter.delete(AppProvider.context, SP_DEPARTLEVEL);
        ObjectWriter.delete(AppProvider.context, SP_DEPART_NO_LIMIT);
        ObjectWriter.delete(AppProvider.context, SP_POST_EMPLOYEE);
        permissionCodes = null;
        preference = null;
        employees = null;
        departLevel = null;
        departNoLimit = null;
        postEmployees = null;
    }

    /**
     * Runs after the settings tables are written. When the response carries cities, their ids are
     * gathered into one list and sent in a single getCityAreaList call, and the result goes to
     * writeCityAreaToSQLite; with no cities nothing is requested.
     */
    private void doNextStepAfterLoadCityListSucceed(SettingsUpdateEntity entity) {
        SettingsService settingsService = Net.rBuilder()
                .addConverterFactory(MyGsononverterFactory.create(new GsonResponseBodyConverterCityArea()))
                .build()
                .create(SettingsService.class);

        if (entity.getResponse().getCitylist() != null && entity.getResponse().getCitylist().size() > 0) {
            disposableBag.add(
                    Flowable.fromIterable(entity.getResponse().getCitylist())
                            .map(SettingsListResponse.CitylistBean::getId)
                            .toList()
                            .toObservable()
                            .flatMap(settingsService::getCityAreaList)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(
                                    this::writeCityAreaToSQLite,
                                    LogUtil::wsl)
            );
        }
    }


    /**** 以下是SQLite的写操作 ****/

    //1.清除指定一张表
    //2.请求网络获得数据
    //3.将网络数据插入到表中

    private static class InsertResult {
        /**
         * Result of one table insert, used only for logging through toString.
         */
        private int count;
        private String clazz;

        InsertResult(int count, Class<?> clazz) {
            this.count = count;
            this.clazz = clazz.toString();
        }

        /**
         * Used when the saved list is empty; toString then prints a null class and count 0.
         */
        InsertResult() {
        }

        @Override
        public String toString() {
            return "insert " + clazz + " succeed. count: " + count;
        }
    }

    /**
     * Result of one table delete, used only for logging through toString.
     */
    private static class CleanResult {
        private int rowsAffected;
        private String clazz;


        CleanResult(int rowsAffected, Class<?> clazz) {
            this.rowsAffected = rowsAffected;
            this.clazz = clazz.toString();
        }

        @Override
        public String toString() {
            return "clean " + clazz + " succeed. count: " + rowsAffected;
        }
    }

    /**
     * Wraps LitePal's async deleteAll for one table as an Observable that emits the deleted row
     * count once and completes. Nothing runs until subscription, so doWrite decides when the
     * delete happens.
     */
    private static Observable<CleanResult> cleanClassObservable(final Class<?> clazz) {
        return Observable.create(op ->
                LitePal.deleteAllAsync(clazz)
                        .listen((rowsAffected) -> {
                            op.onNext(new CleanResult(rowsAffected, clazz));
                            op.onComplete();
                        })
        );
    }


    /**
     * Maps each response bean to its LitePal entity with convert, collects them into one list and
     * passes it to insertObservable, so one table is filled in a single batch save.
     */
    private static <T extends LitePalSupport, U> Observable<InsertResult> convertBeans(List<U> beans, Convert<U, T> convert) {
        return Flowable.fromIterable(beans)
                .map(convert::apply)
                .toList()
                .toObservable()
                .flatMap(targets -> insertObservable(targets));
    }

    /**
     * Saves the list asynchronously. On success it emits one InsertResult and completes; on
     * failure it signals an Error naming the entity class, which reaches the error handler in
     * doWrite.
     */
    private static <T extends LitePalSupport> Observable<InsertResult> insertObservable(List<T> list) {
        return Observable.create(op ->
                LitePal.saveAllAsync(list).listen(isSucceed -> {
                    if (isSucceed) {
                        op.onNext(EmptyUtils.isEmpty(list) ? (new InsertResult()) : (new InsertResult(list.size(), list.get(0).getClass())));
                        op.onComplete();
                    }
                    else {
                        op.onError(new Error("save " + (EmptyUtils.isEmpty(list) ? null : list.get(0).getClass()) + " failed!"));
                    }
                })
        );
    }

    /**
     * Runs all clean observables together and waits until each has emitted, then runs all inserts
     * together, so no insert starts before every delete has finished and new rows are never
     * deleted. The consumer gets the array of insert results only after every insert succeeds. If
     * cleans is empty, zip completes without emitting, so the inserts and the consumer are
     * skipped.
     */
    private void doWrite(List<Observable<CleanResult>> cleans, List<Observable<InsertResult>> inserts, Consumer<Object> consumer) {
        disposableBag.add(
                Observable.zip(cleans, os -> os)
                        .subscribeOn(Schedulers.io())
                        .doOnNext(os -> {
                            for (Object o : os) {
                                LogUtil.kevin(o);
                            }
                        })
                        .flatMap(o ->
                                Observable.zip(inserts, os -> os)
                                        .subscribeOn(Schedulers.io()))
                        .subscribe(os -> {
                            for (Object o : os) {
                                LogUtil.kevin(o);
                            }

                            if (consumer != null) {
                                consumer.accept(os);
                            }

                        }, throwable -> {
                            // A failed delete or insert clears the saved hashes, so the next
                            // refreshCommonInformation fetches every list and rebuilds every
                            // table.
                            LogUtil.wsl(throwable);
                            LitePal.deleteAllAsync(SettingHashData.class).listen((rowsAffected) -> {
                            });
                        })
        );
    }

    /**
     * Builds one clean task and one insert task for each updated key, pairing the key with its
     * table and field mapping; a key without a branch adds nothing. Both lists keep the same
     * order, e.g. keys [bank, job] give cleans for BankData then JobData and inserts in that
     * order.
     */
    private void writeSettingsListToSQLite(SettingsUpdateEntity entity) {
        List<String> keys = entity.getKeys();
        SettingsListResponse response = entity.getResponse();

        List<Observable<CleanResult>> cleanTasks = new ArrayList<>();
        List<Observable<InsertResult>> insertTasks = new ArrayList<>();

        for (String key : keys) {
            if ("citylist".equals(key)) {
                cleanTasks.add(cleanClassObservable(CityData.class));

                Observable<InsertResult> convert = convertBeans(response.getCitylist(), (bean) -> {
                    CityData cityData = new CityData();
                    cityData.setChName(bean.getChName());
                    cityData.setEnName(bean.getEnName());
                    cityData.setCityId(bean.getId());
                    cityData.setName(bean.getName());
                    cityData.setParentId(bean.getParentId());
                    return cityData;
                });

                insertTasks.add(convert);

            } else if ("country".equals(key)) {
                cleanTasks.add(cleanClassObservable(CountryData.class));

                Observable<InsertResult> convert = convertBeans(response.getCountrylist(), (bean) -> {
                    CountryData countryData = new CountryData();
                    // Country ids arrive as strings and are parsed to int here. A non-numeric id
                    // throws inside the mapping, which fails the write and clears the hashes
                    // through doWrite's error handler.
                    countryData.setCountryId(Integer.parseInt(bean.getId()));
                    countryData.setCountryName(bean.getName());
                    return countryData;
                });

                insertTasks.add(convert);

            } else if ("bank".equals(key)) {
                cleanTasks.add(cleanClassObservable(BankData.class));

                Observable<InsertResult> convert = convertBeans(response.getBanklist(), (bean) -> {
                    BankData bankData = new BankData();
                    bankData.setBankId(bean.getId());
                    bankData.setName(bean.getName());
                    return bankData;
                });

                insertTasks.add(convert);

            } else if ("job".equals(key)) {
                cleanTasks.add(cleanClassObservable(JobData.class));

                Observable<InsertResult> convert = convertBeans(response.getJobList(), (bean) -> {
                    JobData jobData = new JobData();
                    jobData.setJobId(bean.getId());
                    jobData.setName(bean.getName());
                    return jobData;
                });

                insertTasks.add(convert);

            } else if ("idcardtypes".equals(key)) {
                cleanTasks.add(cleanClassObservable(IdCardTypeData.class));

                Observable<InsertResult> convert = convertBeans(response.getIdcardTypeList(), (bean) -> {
                    IdCardTypeData idCardTypeData = new IdCardTypeData();
                    idCardTypeData.setIdcardTypeId(bean.getId());
                    idCardTypeData.setName(bean.getName());
                    return idCardTypeData;
                });

                insertTasks.add(convert);

            } else if ("potentialflatmatetype".equals(key)) {
                cleanTasks.add(cleanClassObservable(FlatmateTypeData.class));

                Observable<InsertResult> convert = convertBeans(response.getFlatmateTypeList(), (bean) -> {
                    FlatmateTypeData flatmateTypeData = new FlatmateTypeData();
                    flatmateTypeData.setTypeId(bean.getId());
                    flatmateTypeData.setName(bean.getName());
                    return flatmateTypeData;
                });

                insertTasks.add(convert);

            } else if ("demandhousetype".equals(key)) {
                cleanTasks.add(cleanClassObservable(DemandHouseTypeData.class));

                Observable<InsertResult> convert = convertBeans(response.getDemandHouseTypeList(), (bean) -> {
                    DemandHouseTypeData demandHouseTypeData = new DemandHouseTypeData();
                    demandHouseTypeData.setHouseTypeId(bean.getId());
                    demandHouseTypeData.setName(bean.getName());
                    return demandHouseTypeData;
                });

                insertTasks.add(convert);

            } else if ("demandpoint".equals(key)) {
                cleanTasks.add(cleanClassObservable(DemandPointData.class));

                Observable<InsertResult> convert = convertBeans(response.getDemandPointList(), (bean) -> {
                    DemandPointData demandPointData = new DemandPointData();
                    demandPointData.setPointId(bean.getId());
                    demandPointData.setName(bean.getName());
                    return demandPointData;
                });

                insertTasks.add(convert);

            } else if ("orientation".equals(key)) {
                cleanTasks.add(cleanClassObservable(OrientationData.class));

                Observable<InsertResult> convert = convertBeans(response.getOrientationList(), (bean) -> {
                    OrientationData orientationData = new OrientationData();
                    orientationData.setOrientationId(bean.getId());
                    orientationData.setName(bean.getName());
                    return orientationData;
                });

                insertTasks.add(convert);

            } else if ("roomtype".equals(key)) {
                cleanTasks.add(cleanClassObservable(RoomTypeData.class));

                Observable<InsertResult> convert = convertBeans(response.getRoomTypeList(), (bean) -> {
                    RoomTypeData roomTypeData = new RoomTypeData();
                    roomTypeData.setRoomTypeId(bean.getId());
                    roomTypeData.setName(bean.getName());
                    return roomTypeData;
                });

                insertTasks.add(convert);

            } else if ("livingcosttypelist".equals(key)) {
                cleanTasks.add(cleanClassObservable(LivingCostTypeData.class));

                Observable<InsertResult> convert = convertBeans(response.getLivingCostTypeBeans(), (bean) -> {
                    LivingCostTypeData livingCostTypeData = new LivingCostTypeData();
                    livingCostTypeData.setLivingCostTypeId(bean.getId());
                    livingCostTypeData.setName(bean.getName());
                    return livingCostTypeData;
                });

                insertTasks.add(convert);

            } else if ("potentialhousemodel".equals(key)) {
                cleanTasks.add(cleanClassObservable(HouseModelData.class));

                Observable<InsertResult> convert = convertBeans(response.getHouseModelList(), (bean) -> {
                    HouseModelData houseModelData = new HouseModelData();
                    houseModelData.setHouseModelId(bean.getId());
                    houseModelData.setName(bean.getName());
                    return houseModelData;
                });

                insertTasks.add(convert);

            } else if ("potentialhousestate".equals(key)) {
                cleanTasks.add(cleanClassObservable(HouseStateData.class));

                Observable<InsertResult> convert = convertBeans(response.getHouseStateList(), (bean) -> {
                    HouseStateData houseStateData = new HouseStateData();
                    houseStateData.setHouseStateId(bean.getId());
                    houseStateData.setName(bean.getName());
                    return houseStateData;
                });

                insertTasks.add(convert);

            } else if ("channel".equals(key)) {
                cleanTasks.add(cleanClassObservable(ChannelData.class));

                Observable<InsertResult> convert = convertBeans(response.getChannelBeanList(), (bean) -> {
                    ChannelData channelData = new ChannelData();
                    channelData.setChannelId(bean.getId());
                    channelData.setName(bean.getName());
                    return channelData;
                });

                insertTasks.add(convert);

            } else if ("config".equals(key)) {
                cleanTasks.add(cleanClassObservable(ConfigData.class));

                Observable<InsertResult> convert = convertBeans(response.getConfigList(), (bean) -> {
                    ConfigData configData = new ConfigData();
                    // Config entries store the server id in the key field.
                    configData.setKey(bean.getId());
                    configData.setName(bean.getName());
                    return configData;
                });

                insertTasks.add(convert);

            } else if ("contactrelationship".equals(key)) {
                cleanTasks.add(cleanClassObservable(ContractRelationData.class));

                Observable<InsertResult> convert = convertBeans(response.getRelationBeanList(), (bean) -> {
                    ContractRelationData contractRelationData = new ContractRelationData();
                    contractRelationData.setRelationId(bean.getId());
                    contractRelationData.setName(bean.getName());
                    return contractRelationData;
                });

                insertTasks.add(convert);
            } else if ("contags".equals(key)) {
                cleanTasks.add(cleanClassObservable(ContractTagData.class));

                Observable<InsertResult> convert = convertBeans(response.getContractTagList(), (bean) -> {
                    ContractTagData contractTagData = new ContractTagData();
                    contractTagData.setTagId(bean.getId());
                    contractTagData.setName(bean.getName());
                    return contractTagData;
                });

                insertTasks.add(convert);
            }
        }

        // The city area step is chained after every settings write, whatever keys were updated,
        // but it only sends a request when the response holds cities.
        doWrite(cleanTasks, insertTasks, (obj) -> {
            doNextStepAfterLoadCityListSucceed(entity);
        });

    }

    /**
     * Turns the nested city, area and road response into CityAreaData and CityAreaRoadData rows
     * and rewrites both tables through doWrite. When the response has no cities nothing is written
     * and the old area data stays.
     */
    private void writeCityAreaToSQLite(CityAreaResponse response) {
        List<CityAreaResponse.CityBean> cityBeanList = response.getCity();
        if (EmptyUtils.isNotEmpty(cityBeanList)) {
            List<CityAreaData> dataList = new ArrayList<>();
            List<CityAreaRoadData> roadDataList = new ArrayList<>();
            List<CityData> cityList = LitePal.findAll(CityData.class);

            for (CityAreaResponse.CityBean cityBean : cityBeanList) {
                // The link to the parent city is the local row id of the CityData whose cityId
                // matches, not the server id, and it stays 0 when no city row matches. Example: a
                // city with server id "10" stored as row 3 gives its areas a cityId of 3.
                long dataId = 0;

                String id = cityBean.getId();
                for (CityData cityData : cityList) {
                    if (cityData.getCityId().equals(id)) {
                        dataId = cityData.getId();
                        break;
                    }
                }

                List<CityAreaResponse.CityBean.CityAreaBean> areaBeanList = cityBean.getCityArea();
                if (EmptyUtils.isNotEmpty(areaBeanList)) {
                    for (CityAreaResponse.CityBean.CityAreaBean areaBean : areaBeanList) {
                        String name = areaBean.getName();
                        // id and name are reused for the area and then for its roads. Roads read
                        // the area id back from cityAreaData, so the reassignment doesn't change
                        // their link.
                        id = areaBean.getId();

                        CityAreaData cityAreaData = new CityAreaData();
                        cityAreaData.setName(name);
                        cityAreaData.setAreaId(id);
                        cityAreaData.setCityId(dataId);

                        List<CityAreaRoadData> list = new ArrayList<>();
                        List<CityAreaResponse.CityBean.CityAreaBean.DistinctListBean> distinctListBeans = areaBean.getDistinctListBeanList();
                        if (EmptyUtils.isNotEmpty(distinctListBeans)) {
                            for (CityAreaResponse.CityBean.CityAreaBean.DistinctListBean distinctListBean : distinctListBeans) {
                                id = distinctListBean.getId();
                                name = distinctListBean.getName();

                                CityAreaRoadData cityAreaRoadData = new CityAreaRoadData();
                                cityAreaRoadData.setRoadId(id);
                                cityAreaRoadData.setName(name);
                                // Roads point to their area by the server's area id string.
                                cityAreaRoadData.setAreaId(cityAreaData.getAreaId());

                                list.add(cityAreaRoadData);
                            }
                        }

                        // Roads are kept both in the flat list saved as their own table and in the
                        // list attached to their area.
                        roadDataList.addAll(list);
                        cityAreaData.setCityAreaRoadDataList(list);

                        dataList.add(cityAreaData);
                    }
                }
            }

            // Both tables are cleared before either insert runs, and no consumer follows.
            doWrite(Arrays.asList(cleanClassObservable(CityAreaData.class), cleanClassObservable(CityAreaRoadData.class)),
                    Arrays.asList(insertObservable(dataList), insertObservable(roadDataList)),
                    null);
        }
    }

    /**
     * Replaces the cached preferences that every static option helper reads, and stores them for
     * the next start.
     */
    private void writePreferences(PreferencesResponse preferences) {
        preference = preferences;
        ObjectWriter.write(AppProvider.context, preferences, "obj_preference");
    }

    /**
     * Pairs the requested keys with the parsed list response, so the writer rebuilds only the
     * tables for those keys.
     */
    private class SettingsUpdateEntity {
        private List<String> keys;
        private SettingsListResponse response;

        /**
         * Constructed only in refreshCommonInformation, after the list response is parsed.
         */
        private SettingsUpdateEntity(List<String> keys, SettingsListResponse response) {
            this.keys = keys;
            this.response = response;
        }

        private List<String> getKeys() {
            return keys;
        }

        private SettingsListResponse getResponse() {
            return response;
        }
    }


    // 首期冲抵费用
    public static List<IdentifiableModel> depositList(boolean isFl) {
        // Keeps only the items marked shown from the whole-rental (isFl) or shared-rental deposit
        // list of the current preferences, in server order.
        List<IdentifiableModel> list = new ArrayList<>();
        if (isFl) {
            for (PreferencesResponse.DepositListBean item : UserManager.getInstance().getPreference().getFlContract().getDepositList()) {
                if (item.isShow()) {
                    list.add(item);
                }
            }
        }
        else {
            for (PreferencesResponse.DepositListBean item : UserManager.getInstance().getPreference().getFmContract().getDepositList()) {
                if (item.isShow()) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    //押金附加费用
    public static List<IdentifiableModel> addFeeList(boolean isFl) {
        // Same shown-only filter over the additional fee list of the chosen rental mode.
        List<IdentifiableModel> list = new ArrayList<>();
        if (isFl) {
            for (PreferencesResponse.AddFeeListBean item : UserManager.getInstance().getPreference().getFlContract().getAddFeeList()) {
                if (item.isShow()) {
                    list.add(item);
                }
            }
        }
        else {
            for (PreferencesResponse.AddFeeListBean item : UserManager.getInstance().getPreference().getFmContract().getAddFeeList()) {
                if (item.isShow()) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    //整租周期固定
    private static List<IdentifiableModel> feeOnFlCycleList() {
        // Cached on the singleton after the first build. Whole rental offers 1, 2, 3, 4, 6 and 12
        // plus entries 13 and 14, eight items in all; the shared-rental list below also offers 5.
        if (manager.feeOnFlCycleList != null) {
            return manager.feeOnFlCycleList;
        }

        List<IdentifiableModel> list = new ArrayList<>();
        list.add(new CycleModel(1, "付1"));
        list.add(new CycleModel(2, "付2"));
        list.add(new CycleModel(3, "付3"));
        list.add(new CycleModel(4, "付4"));

        list.add(new CycleModel(6, "付6"));

        list.add(new CycleModel(12, "付12"));
        list.add(new CycleModel(13, "随租金付"));
        list.add(new CycleModel(14, "一次付清"));

        manager.feeOnFlCycleList = list;
        return list;
    }

    //合租周期固定
    private static List<IdentifiableModel> feeOnFmCycleList() {
        // Nine entries: 1 to 6, 12, 13 and 14, also cached on the singleton after the first build.
        if (manager.feeOnFmCycleList != null) {
            return manager.feeOnFmCycleList;
        }

        List<IdentifiableModel> list = new ArrayList<>();

        list.add(new CycleModel(1, "付1"));
        list.add(new CycleModel(2, "付2"));
        list.add(new CycleModel(3, "付3"));
        list.add(new CycleModel(4, "付4"));
        list.add(new CycleModel(5, "付5"));
        list.add(new CycleModel(6, "付6"));
        list.add(new CycleModel(12, "付12"));

        list.add(new CycleModel(13, "随租金付"));
        list.add(new CycleModel(14, "一次付清"));

        manager.feeOnFmCycleList = list;
        return list;
    }

    /**
     * Callers share the returned list instance, so any change to it shows in later calls.
     */
    public static List<IdentifiableModel> feeOnCycleList(boolean isFl) {
        return isFl ? feeOnFlCycleList() : feeOnFmCycleList();
    }

    //账单费用
    public static List<IdentifiableModel> getBillCostList() {
        // Keeps bill items with type 0, level 2 and status 1; billList applies the same filter.
        List<IdentifiableModel> list = new ArrayList<>();
        for (PreferencesResponse.BillListBean item : getInstance().getPreference().getBillList()) {
            if (item.getType() == 0 && item.getLevel() == 2 && item.getStatus() == 1) {
                list.add(item);
            }
        }
        return list;
    }

    //账期列表
    public static List<IdentifiableModel> cycleList(boolean isFl) {
        // Unlike depositList, a missing contract or empty cycle list yields an empty list rather
        // than being iterated.
        List<IdentifiableModel> list = new ArrayList<>();
        PreferencesResponse response = getInstance().getPreference();

        if (response != null) {
            if (isFl) {
                PreferencesResponse.ContractBean flContract = response.getFlContract();
                if (flContract != null && EmptyUtils.isNotEmpty(flContract.getCycleList())) {
                    for (PreferencesResponse.CycleListBean item : flContract.getCycleList()) {
                        if (item.isShow()) {
                            list.add(item);
                        }
                    }
                }
            }
            else {
                PreferencesResponse.ContractBean fmContract = response.getFmContract();
                if (fmContract != null && EmptyUtils.isNotEmpty(fmContract.getCycleList())) {
                    for (PreferencesResponse.CycleListBean item : fmContract.getCycleList()) {
                        if (item.isShow()) {
                            list.add(item);
                        }
                    }
                }
            }
        }

        return list;
    }

    // 整租的账期
    public static IdentifiableModel getDefaultFlCycle() {
        // Returns the first whole-rental cycle flagged hobby, or null when none is flagged or the
        // contract is missing.
        PreferencesResponse.ContractBean contractBean = getInstance().getPreference().getFlContract();
        if (contractBean != null && EmptyUtils.isNotEmpty(contractBean.getCycleList())) {
            for (PreferencesResponse.CycleListBean item : contractBean.getCycleList()) {
                if (item.isHobby()) {
                    return item;
                }
            }
        }

        return null;
    }

    // 合租的账期
    public static IdentifiableModel getDefaultFmCycle() {
        // Shared-rental counterpart of getDefaultFlCycle, with the same first-match rule and null
        // fallback.
        PreferencesResponse.ContractBean contractBean = getInstance().getPreference().getFmContract();
        if (contractBean != null && EmptyUtils.isNotEmpty(contractBean.getCycleList())) {
            for (PreferencesResponse.CycleListBean item : contractBean.getCycleList()) {
                if (item.isHobby()) {
                    return item;
                }
            }
        }

        return null;
    }

    //租约周期
    public static List<IdentifiableModel> spanList(boolean isFl) {
        // Shown spans of the chosen rental mode, with the same null and empty guards as cycleList.
        List<IdentifiableModel> list = new ArrayList<>();
        PreferencesResponse response = getInstance().getPreference();

        if (response != null) {
            if (isFl) {
                PreferencesResponse.ContractBean flContract = response.getFlContract();
                if (flContract != null && EmptyUtils.isNotEmpty(flContract.getSpanList())) {
                    for (PreferencesResponse.SpanListBean item : flContract.getSpanList()) {
                        if (item.isShow()) {
                            list.add(item);
                        }
                    }
                }
            }
            else {
                PreferencesResponse.ContractBean fmContract = response.getFmContract();
                if (fmContract != null && EmptyUtils.isNotEmpty(fmContract.getSpanList())) {
                    for (PreferencesResponse.SpanListBean item : fmContract.getSpanList()) {
                        if (item.isShow()) {
                            list.add(item);
                        }
                    }
                }
            }
        }

        return list;
    }

    //预收账期
    public static List<IdentifiableModel> advanceList(boolean isFl) {
        // Shown advance items of the chosen rental mode, in server order.
        List<IdentifiableModel> list = new ArrayList<>();
        if (isFl) {
            for (PreferencesResponse.AdvanceListBean item : getInstance().getPreference().getFlContract().getAdvanceList()) {
                if (item.isShow()) {
                    list.add(item);
                }
            }
        }
        else {
            for (PreferencesResponse.AdvanceListBean item : getInstance().getPreference().getFmContract().getAdvanceList()) {
                if (item.isShow()) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    public static PreferencesResponse.AdvanceListBean getDefaultFlAdvance() {
        // Scans the whole list without stopping, so when several items are flagged hobby the last
        // one wins; null when none is.
        PreferencesResponse.AdvanceListBean advanceBean = null;

        for (PreferencesResponse.AdvanceListBean item : getInstance().getPreference().getFlContract().getAdvanceList()) {
            if (item.isHobby()) {
                advanceBean = item;
            }
        }

        return advanceBean;
    }

    public static PreferencesResponse.AdvanceListBean getDefaultFmAdvance() {
        // Same last-match scan over the shared-rental advance list.
        PreferencesResponse.AdvanceListBean advanceBean = null;

        for (PreferencesResponse.AdvanceListBean item : getInstance().getPreference().getFmContract().getAdvanceList()) {
            if (item.isHobby()) {
                advanceBean = item;
            }
        }

        return advanceBean;
    }

    //提报类型
    public static List<IdentifiableModel> receTypeList(boolean isFl) {
        // Shown report types, taken from the whole-rental or shared-rental list under receType.
        List<IdentifiableModel> list = new ArrayList<>();
        if (isFl) {
            for (PreferencesResponse.ReceTypeListBean item : getInstance().getPreference().getReceType().getFlReceTypeList()) {
                if (item.isShow()) {
                    list.add(item);
                }
            }
        }
        else {
            for (PreferencesResponse.ReceTypeListBean item : getInstance().getPreference().getReceType().getFmReceTypeList()) {
                if (item.isShow()) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    //默认提报类型
    public static IdentifiableModel getDefaultRaceType(boolean isFl) {
        // Stops at the first flagged item, unlike the advance defaults above, which keep the last
        // one.
        PreferencesResponse.ReceTypeListBean advanceBean = null;

        if (isFl) {
            for (PreferencesResponse.ReceTypeListBean item : getInstance().getPreference().getReceType().getFlReceTypeList()) {
                if (item.isHobby()) {
                    advanceBean = item;
                    break;
                }
            }
        }
        else {
            for (PreferencesResponse.ReceTypeListBean item : getInstance().getPreference().getReceType().getFmReceTypeList()) {
                if (item.isHobby()) {
                    advanceBean = item;
                    break;
                }
            }
        }

        return advanceBean;
    }

    //账单类型
    public static List<IdentifiableModel> billList() {
        // Keeps bill items with status 1, type 0 and level 2 from the cached preferences.
        List<IdentifiableModel> list = new ArrayList<>();
        for (PreferencesResponse.BillListBean item : manager.getPreference().getBillList()) {
            if (item.getStatus() == 1 && item.getType() == 0 && item.getLevel() == 2) {
                list.add(item);
            }
        }

        return list;
    }

    //账户列表
    public static List<Feature> accounts() {
        // Applies the same status, type and level filter as the bill lists to the account
        // features.
        List<Feature> list = new ArrayList<>();
        for (Feature item : manager.getPreference().getAccountList()) {
            if (item.getStatus() == 1 && item.getType() == 0 && item.getLevel() == 2) {
                list.add(item);
            }
        }

        return list;
    }

    public static CityData getDefaultCity() {
        // Reads the preferred city id from preferences and looks it up in the local city table.
        // Only chName and cityId are loaded, so the other fields of the result are unset; null
        // when the table has no such city, e.g. before the first settings sync.
        int id = getInstance().getPreference().getComm().getCityId();
        List<CityData> list = LitePal.select("chName", "cityId").where("cityId = ?", "" + id).find(CityData.class);
        if (list == null || list.size() < 1) {
            return null;
        }

        return list.get(0);
    }
}
