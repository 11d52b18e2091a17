/*
 * Reads courses from the local Realm store for catalogue screens and refreshes that store from the
 * remote catalogue endpoint. queryCatalogue builds a Realm query on Course from a filter keyword,
 * drops courses in hidden categories for the mandatory and first filters, and returns the result
 * sorted by descending priorityOrder through ItemComparator. syncCatalogue passes the statement
 * cache's startSync a task that, when invoked, starts a state sync whose own callback fetches the
 * catalogue, saves its visible items and then reports to the optional listener. refresh hands over
 * a task that only runs the state sync, with no catalogue fetch.
 */
package com.obvotec.mileren.mileren.MilerenService;

import android.util.Log;

import com.obvotec.mileren.mileren.MilerenApplication;
import com.obvotec.mileren.mileren.RealmStore;
import com.obvotec.mileren.mileren.Service.PAPIEndpoint.PapiEndpointService;
import com.obvotec.mileren.mileren.Tincan.StateCacheService;
import com.obvotec.mileren.mileren.Tincan.StatementCacheService;
import com.obvotec.mileren.mileren.course.Catalogue;
import com.obvotec.mileren.mileren.course.CatalogueItem;
import com.obvotec.mileren.mileren.course.Course;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CatalogueService {

    /**
     * Receives true only after a fetched catalogue has been saved, and false for an unsuccessful
     * HTTP response or a call failure.
     */
    public interface SyncListener {
        void onSyncResult(boolean success);
    }

    /**
     * Source of the Realm store, the statement and state cache services and the user profile
     * service used throughout this class.
     */
    private final MilerenApplication milerenApplication;
    public CatalogueService(MilerenApplication application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        this.milerenApplication = application;
    }

    // Queries
    public final List<Course> queryCatalogue(String filter, String predicateString) {
        // Returns a new list, empty for an unknown filter. For example, filter "first" with
        // predicateString "5" takes at most five directly targeted courses, then removes any in
        // hidden categories and sorts them; because the limit comes before that removal, fewer
        // than five may come back.
        Intrinsics.checkParameterIsNotNull(filter, "filter");

        RealmStore realmStore = this.milerenApplication.getRealmStore();
        Realm realm = realmStore.getRealm();
        List<Course> courses = new ArrayList<>();
        RealmQuery<Course> query = realm.where(Course.class);

        // Ids of the categories that are hidden from the catalogue
        RealmQuery<CatalogueItem> catalogueItemRealmQuery = realm.where(CatalogueItem.class);
        catalogueItemRealmQuery.equalTo("showInCatalogue", Boolean.valueOf(false));
        RealmResults<CatalogueItem> catalogueItemRealmResults = catalogueItemRealmQuery.findAll();
        Intrinsics.checkExpressionValueIsNotNull(catalogueItemRealmResults, "realm.where<Category>().…e\", false).findAllAsync()");
        // The list is pre-sized to the result count and holds the ids that filterByCategories
        // checks each course's categories against.
        List<String> hiddenCategoryIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(catalogueItemRealmResults, 10));
        for (CatalogueItem hiddenCategory : catalogueItemRealmResults) {
            hiddenCategoryIds.add(hiddenCategory.getId());
        }

        // A null filter has already been rejected by the parameter check above, so the string
        // switch cannot receive null.
        switch (filter) {
            case "mandatory": {
                // Keeps only courses whose targetingMode is exactly IsMandatory before the
                // hidden-category filtering.
                query.equalTo("targetingMode", "IsMandatory");
                RealmResults<Course> results = query.findAll();
                Intrinsics.checkExpressionValueIsNotNull(results, "catalogueItems.equalTo(\"…               .findAll()");
                courses.addAll(filterByCategories(results, hiddenCategoryIds));
                break;
            }
            case "category": {
                // The category is found by its display name. When no category has that name, the
                // list stays empty; hidden-category filtering is not applied in this case.
                RealmQuery<CatalogueItem> categoryQuery = realm.where(CatalogueItem.class);
                categoryQuery.equalTo("name", predicateString);
                CatalogueItem category = categoryQuery.findFirst();
                if (category != null) {

                    // Every course is scanned in memory because the membership test runs on each
                    // course's category id list rather than in the Realm query.
                    RealmResults catalogItemsResults = query.findAll();
                    Iterator it = catalogItemsResults.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }

                        Course item = (Course) it.next();
                        if (item.getCategories().contains(category.getId())) {
                            courses.add(item);
                        }
                    }
                }
                break;
            }
            case "first": {
                // Excludes courses that are not directly targeted. A non-empty predicateString is
                // parsed as the row limit, so a non-numeric string throws NumberFormatException,
                // while null or empty means no limit.
                query.notEqualTo("targetingMode", "NotDirectlyTargeted");
                if (predicateString != null && !predicateString.equals("")) {
                    query.limit(Integer.valueOf(predicateString).intValue());
                }

                RealmResults<Course> results = query.findAll();
                Intrinsics.checkExpressionValueIsNotNull(results, "results.findAll()");
                courses.addAll(filterByCategories(results, hiddenCategoryIds));
                break;
            }
            case "dynamic": {
                // A null predicate throws here. An unparseable or unsupported predicate makes
                // applyPredicate return null and leaves the list empty. Matches are not passed
                // through filterByCategories.
                Intrinsics.checkExpressionValueIsNotNull(query, "catalogueItems");
                if( predicateString == null){
                    throw new NullPointerException();
                }
                RealmQuery<Course> dynamicQuery = applyPredicate(query, predicateString);
                if (dynamicQuery != null) {
                    courses.addAll(dynamicQuery.findAll());
                }
                break;
            }
            default:
                break;
        }

        // Every branch, including the default, goes through the same sort, so callers always get
        // highest priority first.
        return sortByPriority(courses);
    }


    /**
     * Returns the first stored course with exactly this id, or null when Realm finds none.
     */
    public final Course getCatalogueItem(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        RealmStore realmStore = this.milerenApplication.getRealmStore();
        Realm realm = realmStore.getRealm();
        RealmQuery<Course> catalogueQuery = realm.where(Course.class);
        catalogueQuery.equalTo("id", id);
        return catalogueQuery.findFirst();
    }

    /**
     * Parses a single "field op 'value'" expression and adds it as a condition to the query passed
     * in, returning that same query. For example, "status == 'completed'" yields field "status",
     * operator "==" and value "completed", and becomes equalTo("completion", "completed"). The
     * value must be word characters only, so quoted text with spaces or hyphens does not parse and
     * the method returns null.
     */
    private final RealmQuery<Course> applyPredicate(RealmQuery<Course> catalogueItems, String predicate) {

        Pattern rExpression = Pattern.compile("^(\\w+)\\s*([!=]+)\\s*'(\\w+)'$");
        // The only supported predicate field is status, which maps to the Realm field completion.
        Map<String,String> fieldMap = MapsKt.mapOf(TuplesKt.to("status", "completion"));

        Matcher match = rExpression.matcher(predicate);

        String field;
        String operator;
        String value;

        if( match.matches() ){
            field = match.group(1);
            operator = match.group(2);
            value = match.group(3);
        } else{
            Log.w("CatalogueService", "applyNSPredicate: Unable to parse predicate: " + predicate);
            return null;
        }

        String realmField = fieldMap.get(field);

        // Any other field name, for example title, is logged and yields null.
        if (realmField == null) {
            Log.w("CatalogueService", "applyNSPredicate: Unsupported field: " + field);
            return null;
        }

        // The pattern accepts any run of ! and = characters, so strings such as "!" or "=!=" parse
        // but fall through to the null return.
        if(operator != null){
            switch (operator) {
                case "=":
                case "==":
                    catalogueItems.equalTo(realmField, value);
                    return catalogueItems;
                case "!=":
                    catalogueItems.notEqualTo(realmField, value);
                    return catalogueItems;
            }
        }

        return null;
    }


    private final List<Course> sortByPriority(List<? extends Course> catalogueItems) {

        // Sort in descending order to set highest priority first
        Comparator reverseItemComparator = new ItemComparator();
        // sortedWith sorts a copy and is stable, so the input list is left unchanged and courses
        // with equal priorityOrder keep their query order.
        return CollectionsKt.sortedWith((List) catalogueItems, reverseItemComparator);
    }

    private final List<Course> filterByCategories(List<? extends Course> courses, List<String> categoryIds) {
        List<Course> filtered = new ArrayList();
        // With categoryIds ["a"], a course in ["b", "a"] is dropped at the first match, while
        // courses in ["b"] or in no category are kept.
        for (Course course : courses) {
            // Keep uncategorised courses and courses outside every listed category
            boolean inListedCategory = false;
            if (course.getCategories().size() != 0) {
                for (String categoryId : course.getCategories()) {
                    if (categoryIds.contains(categoryId)) {
                        inListedCategory = true;
                        break;
                    }
                }
            }
            if (!inListedCategory)
                filtered.add(course);
        }
        return filtered;
    }

    /**
     * The listener may be null; every result path checks it before calling.
     */
    public final void syncCatalogue(SyncListener listener)  {

        StatementCacheService statementCacheService = this.milerenApplication.getStatementCacheService();
        StateCacheService stateCacheService = this.milerenApplication.getStateCacheService();

        // The sync chain starts with the statement cache; the state sync and catalogue fetch run
        // only when the handed-over SyncTask is invoked.
        statementCacheService.startSync(new SyncTask(stateCacheService, this, listener));
    }


    /**
     * Unlike syncCatalogue, refresh takes no listener and does not fetch or save a catalogue.
     */
    public final void refresh() {
        StatementCacheService statementCacheService = this.milerenApplication.getStatementCacheService();
        StateCacheService stateCacheService = this.milerenApplication.getStateCacheService();
        statementCacheService.startSync(new RefreshTask(stateCacheService));
    }

    /**
     * First link of the sync chain. It carries the state cache, this service and the listener so
     * that, when invoked, it can start the state sync with a FetchTask as its callback.
     */
    private static final class SyncTask extends Lambda implements Function0 {

        final StateCacheService stateCacheService;
        final CatalogueService catalogueService;
        final  SyncListener listener;

        SyncTask(StateCacheService stateCacheService, CatalogueService catalogueService, SyncListener listener) {
            // The 0 passed to Lambda declares that this Kotlin function takes no arguments.
            super(0);
            this.stateCacheService = stateCacheService;
            this.catalogueService = catalogueService;
            this.listener = listener;
        }

        public final void execute(){
            this.stateCacheService.syncState(new FetchTask(this.catalogueService, this.listener));
        }
        /**
         * Kotlin's Function0 contract requires a returned value, so invoke runs the step and
         * returns Unit.
         */
        @Override
        public Object invoke() {
            execute();
            return Unit.INSTANCE;
        }

        /**
         * Last link of the chain: it requests the catalogue for the current username and handles
         * the asynchronous Retrofit result.
         */
        private static final class FetchTask extends Lambda implements Function0 {
            final CatalogueService catalogueService;
            final SyncListener listener;

            FetchTask(CatalogueService catalogueService, SyncListener listener) {
                super(0);
                this.catalogueService = catalogueService;
                this.listener = listener;
            }

            public final void execute() {
                // A new endpoint service is built for each fetch from the application held by the
                // outer service.
                PapiEndpointService papiEndpointService = new PapiEndpointService(this.catalogueService.getMilerenApplication());
                papiEndpointService.getCatalogue(this.catalogueService.getMilerenApplication().getUserProfileService().getUsername(), new Callback<Catalogue>() {

                    @Override
                    public void onResponse(Call<Catalogue> call, Response<Catalogue> response) {
                        Intrinsics.checkParameterIsNotNull(call, "call");
                        Intrinsics.checkParameterIsNotNull(response, "response");

                        // A non-2xx response reports false and leaves the stored catalogue
                        // untouched.
                        if (!response.isSuccessful()) {
                            SyncListener syncListener = listener;
                            if (syncListener != null) {
                                syncListener.onSyncResult(false);
                            }
                            return;
                        }

                        Catalogue catalogue = response.body();
                        // Hidden items are collected first and removed after the loop, so the list
                        // is not changed while it is being indexed. A null body or a null item
                        // throws NullPointerException inside the callback, and the listener is not
                        // called.
                        List<Course> hiddenItems = new ArrayList<>();
                        if( catalogue == null ) throw new NullPointerException();
                        for(int i = 0, count = catalogue.getItems().size(); i < count ; ++i) {
                            Course courseItem = catalogue.getItems().get(i);
                            if( courseItem == null ) throw new NullPointerException();
                            if (courseItem.isHiddenOnPlatform()) {
                                courseItem = catalogue.getItems().get(i);
                                if( courseItem == null ) throw new NullPointerException();
                                hiddenItems.add(courseItem);
                            }
                        }

                        // removeAll matches by equals, so every collected hidden course leaves the
                        // list before saving.
                        catalogue.getItems().removeAll(hiddenItems);

                        // This step opens a fresh RealmStore from the application context rather
                        // than using the application's shared getRealmStore.
                        RealmStore realmStore = new RealmStore(catalogueService.getMilerenApplication().getApplicationContext());
                        realmStore.saveCatalogue(catalogue);

                        // Success is reported only after saveCatalogue has returned.
                        SyncListener syncListener = listener;
                        if (syncListener != null) {
                            syncListener.onSyncResult(true);
                        }

                    }

                    @Override
                    public void onFailure(Call<Catalogue> call, Throwable t) {
                        Intrinsics.checkParameterIsNotNull(call, "call");
                        Intrinsics.checkParameterIsNotNull(t, "t");

                        SyncListener syncListener = listener;
                        if (syncListener != null) {
                            syncListener.onSyncResult(false);
                        }

                    }
                });
            }
            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

    }

    /**
     * Lets the nested FetchTask reach the application through the catalogue service it holds.
     */
    private  final MilerenApplication getMilerenApplication() {
        return this.milerenApplication;
    }


}
