/*
 * Queues xAPI statements as ActivityLog rows in Realm and later posts them to an LRS in batches of
 * up to 20. cacheStatements hands raw JSON to the main thread. There an array is split into single
 * objects, and each one goes to recordStatement, which stores the row and may move the matching
 * Course's completion. startSync opens a Realm and an LrsClient, then finishSync and sendNextBatch
 * take turns: each post's callback deletes the sent rows on success and calls back into
 * finishSync, until the table is empty or a post fails. The syncing flag, mRealm, lrsClient and
 * completionCallback serve one sync at a time.
 */
package com.obvotec.mileren.mileren.Tincan;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvotec.mileren.mileren.MilerenApplication;
import com.obvotec.mileren.mileren.model.Agent;
import com.obvotec.mileren.mileren.course.Course;
import com.obvotec.mileren.mileren.tracking.ActivityLog;
import com.obvotec.mileren.mileren.network.lrs.LrsClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class StatementCacheService {

   private static final String TAG = "StatementCacheSvc";
   /**
    * Realm opened by startSync for the length of one sync. It is null when no sync runs or after a
    * failed batch, which sendNextBatch reads as nothing left to send.
    */
   private Realm mRealm;

   private final MilerenApplication mApplication;
   private final RealmConfiguration mRealmConfig;
   /**
    * True from startSync until finishSync finds no batch to send.
    */
   private boolean syncing;
   private LrsClient lrsClient;
   /**
    * Callback handed to startSync; it is invoked once when the sync ends, then cleared.
    */
   private Function0<Unit> completionCallback;

   public StatementCacheService(MilerenApplication application) {
      mApplication = application;
      mRealmConfig = mApplication.getRealmStore().getRealmConfiguration();
   }

   /**
    * Posts the work to the main looper, so the statement is stored later on the main thread and
    * not during this call. A body starting with '[' is parsed as an array, and each element that
    * is a JSON object is recorded on its own; other elements are skipped. An array that will not
    * parse is logged and dropped whole. Any other body is recorded as one statement.
    */
   public final void cacheStatements(String statementBody) {

      Handler handler = new Handler(Looper.getMainLooper());
      Runnable task = new Runnable() {
         public final void run() {
            Log.d("UI thread", "I am the UI thread");
            // While signed out nothing is stored; a null body here throws IllegalArgumentException
            // on the main thread, not at the caller.
            if (!StatementCacheService.this.mApplication.getUserProfileService().isSignedIn()) {
               if(statementBody == null) {
                  Log.e(StatementCacheService.TAG, "CacheStatementsJson: Attempt to cache null statement");
                  throw  new IllegalArgumentException("Attempt to cache null statement");
               }
            } else {
               Log.i(StatementCacheService.TAG, "CacheStatementsJson: " + statementBody);
               if(statementBody.charAt(0) == '['){
                  JsonParser jsonParser = new JsonParser();
                  JsonElement jsonElement;
                  try {
                     jsonElement = jsonParser.parse(statementBody);
                  } catch (JsonSyntaxException error) {
                     Log.e(StatementCacheService.TAG, "CacheStatementsJson: unable to parse statements", error);
                     return;
                  }
                  Intrinsics.checkExpressionValueIsNotNull(jsonElement, "jsonParser.parse(statementBody)");
                  JsonArray jsonArray = jsonElement.getAsJsonArray();
                  Iterator iterator = jsonArray.iterator();

                  while(iterator.hasNext()) {
                     JsonElement statementObject = (JsonElement)iterator.next();

                     Intrinsics.checkExpressionValueIsNotNull(statementObject, "statementObject");
                     if(statementObject.isJsonObject()) {
                        String statementJson = statementObject.toString();
                        Intrinsics.checkExpressionValueIsNotNull(statementJson, "statementObject.toString()");
                        StatementCacheService.this.recordStatement(statementJson);
                     }
                  }
               } else{
                  // if single statement insert in Db
                 StatementCacheService.this.recordStatement(statementBody);
               }
            }
         }
      };

      handler.post(task);
   }

   /**
    * A successful post leaves the realm open, so finishSync goes on to look for the next batch.
    */
   private final void handleBatchResult(boolean success) {
      if (!success && this.mRealm != null) {
         // a failed batch ends the sync: with the realm closed, finishSync sends no further batch
         this.mRealm.close();
         this.mRealm = null;
      }
      this.finishSync();
   }

   /**
    * Called once at the start of a sync and again after every post. When sendNextBatch starts
    * another post, nothing else happens here and that post's callback will come back. When it
    * finds no batch, the sync ends: the flag is cleared, the realm closed and the stored callback
    * run once.
    */
   private final void finishSync() {
      if (!this.sendNextBatch()) {
         Log.i(TAG, "sendStatementsBatch: statement sync complete");
         this.syncing = false;
         if (this.mRealm != null) {
            Realm realm = this.mRealm;
            if (realm == null) {
               Intrinsics.throwNpe();
            }

            realm.close();
            this.mRealm = null;
         }

         if (this.completionCallback != null) {
            Function0 callback = this.completionCallback;
            if (callback == null) {
               Intrinsics.throwNpe();
            }

            callback.invoke();
            this.completionCallback = null;
         }
      }
   }


   /**
    * Fetches the next batch of statements from the queue and sends them to the LRS.
    * @return true if there was another batch to send, false if the queue was empty.
    */
   private final boolean sendNextBatch() {
      // One parser serves every row of the batch.
      JsonParser jsonParser = new JsonParser();
      RealmResults results;
      if (mRealm != null) {
         Realm realm = this.mRealm;
         if (realm == null) {
            Intrinsics.throwNpe();
         }

         // Reads at most 20 queued rows. Rows deleted after a successful post drop out, so the
         // next query returns the rows that follow.
         RealmQuery query = realm.where(ActivityLog.class);
         query.limit(20L);
         results = query.findAll();
      } else {
         // No realm means a failed batch ended the sync, so there is no batch to send.
         results = null;
      }

      if (results != null && results.size() > 0) {
         Log.i(TAG, "sendStatementsBatch: Started batch of " + (results != null ? results.size() : 0) + " statements");

         ArrayList statementList = new ArrayList(results.size());
         // this batch as it is now: a statement recorded while the batch is on its way waits for the next one
         final ArrayList<ActivityLog> batch = new ArrayList<ActivityLog>(results);
         Iterator iterator = results.iterator();

         // The nested loops step once through the rows; the do loop only restarts its pass after a
         // row yields no object.
         while (true) {
            JsonObject jsonObject = null;
            do {
               if (!iterator.hasNext()) {
                  // Reached once every row has been read: posts the collected objects and reports
                  // that a batch is in flight.
                  Callback<Void> callback = new Callback<Void>() {

                     @Override public void onResponse(Call<Void> call, Response<Void> response) {
                        Intrinsics.checkParameterIsNotNull(call, "call");
                        Intrinsics.checkParameterIsNotNull(response, "response");
                        Log.i(StatementCacheService.TAG, "onResponse: onResponse received with status: " + response.code());
                        // A non-2xx status keeps the rows, and handleBatchResult(false) then ends
                        // the sync with them still queued.
                        if (response.isSuccessful() && StatementCacheService.this.mRealm != null) {
                           Realm realm = StatementCacheService.this.mRealm;
                           if (realm == null) {
                              Intrinsics.throwNpe();
                           }

                           // remove the statements of this batch once the LRS has them
                           realm.executeTransaction(new Realm.Transaction() {

                              @Override
                              public final void execute(Realm transactionRealm) {
                                 // Deletes every copied row, including any whose body was null or
                                 // would not parse, since those are part of the batch although
                                 // left out of the post.
                                 for (ActivityLog sent : batch) sent.deleteFromRealm();
                              }
                           });
                        }

                        StatementCacheService.this.handleBatchResult(response.isSuccessful());
                     }
                     @Override public void onFailure(Call<Void> call, Throwable t) {
                        Intrinsics.checkParameterIsNotNull(call, "call");
                        Intrinsics.checkParameterIsNotNull(t, "t");
                        Log.i(StatementCacheService.TAG, "onFailure: failure making xAPI call");
                        StatementCacheService.this.handleBatchResult(false);
                     }
                  };
                  // statementList holds only the parsed objects, so it can be shorter than batch.
                  this.lrsClient.postStatements(statementList, callback);
                  return true;
               }

               Object item = iterator.next();
                  ActivityLog statement = (ActivityLog) item;
               try {
                  // A row with a null body is logged and not sent.
                  if (statement.getStatementBody() == null) {
                     Log.e(StatementCacheService.TAG, "sendStatementsBatch: queued statement with null body");
                  }
                  else {
                     String body = statement.getStatementBody();
                     if (body == null) {
                        Intrinsics.throwNpe();
                     }
                     JsonElement parsed = jsonParser.parse(body);
                     Intrinsics.checkExpressionValueIsNotNull(parsed, "jsonParser.parse(statement.statementBody!!)");
                     jsonObject = parsed.getAsJsonObject();
                     // The id goes only into the posted copy and the stored body is not changed,
                     // so a statement whose batch fails gets a new id when a later sync sends it.
                     if (!jsonObject.has("id")) {
                        jsonObject.addProperty("id", UUID.randomUUID().toString());
                     }
                     statementList.add(jsonObject);
                  }
               } catch (JsonSyntaxException | IllegalStateException error) {
                  Log.e(StatementCacheService.TAG, "SyncCachedContent: unable to parse statement", error);
               }
            } while (jsonObject != null);

         }
      } else {
         return false;
      }
   }
   /**
    * Starts a sync, or runs the callback at once when the user is signed out or a sync is already
    * running. The callback waits for the sync only when this call starts it.
    */
   public final void startSync(Function0<Unit> callback) {
      Intrinsics.checkParameterIsNotNull(callback, "callback");
      if (!this.syncing && this.mApplication.getUserProfileService().isSignedIn()) {
         // re-check under the lock so only one sync runs at a time
         synchronized(this) {
            if (!this.syncing) {
               this.syncing = true;
            } else {
               return;
            }
         }
         // The realm and client set here stay in the fields until finishSync or a failed batch
         // closes the realm.
         this.mRealm = Realm.getInstance(this.mRealmConfig);
         this.completionCallback = callback;
         Agent lrsConfig = this.mApplication.getUserProfileService().getUserFromRealm().getLrsConfig();
         this.lrsClient = new LrsClient(lrsConfig);
         RealmQuery query = mRealm.where(ActivityLog.class);
         // The count is only logged; the batches come from finishSync below.
         long count = query.count();
         Log.i(TAG, "sendStatementsBatch: Total statement count: " + count);
         // finishSync sends the first batch, or ends the sync at once when the table is empty.
         this.finishSync();
      } else {
         callback.invoke();
      }
   }
   /** Sends the cached statements now (getStatementCacheService().flush()). */
   public final void flush() {
      // Nothing runs after the sync ends.
      startSync(() -> Unit.INSTANCE);
   }

   /**
    * Stores one statement when the user is signed in, then reads its object.id and verb.id to
    * update the Course whose activityId matches. Nothing is stored while signed out.
    */
   public final void recordStatement(final String statementBody) {
      Intrinsics.checkParameterIsNotNull(statementBody, "statementBody");
      if(this.mApplication.getUserProfileService().isSignedIn()){
     // This realm is closed on both exits below.
     Realm realm = mApplication.getRealmStore().getRealm();
      if (realm == null) {
         Intrinsics.throwNpe();
      }

      // The row is written before parsing, so a body that is not a JSON object is still queued for
      // sending.
      realm.executeTransaction(new Realm.Transaction() {
         @Override
         public final void execute(Realm transactionRealm) {
            ActivityLog statement = transactionRealm.createObject(ActivityLog.class);
            statement.setStatementBody(statementBody);
            statement.setDateValue(new Date());
         }
      });

         JsonParser jsonParser = new JsonParser();
         JsonObject statementJson;
         try {
            statementJson = jsonParser.parse(statementBody).getAsJsonObject();
         } catch (JsonSyntaxException | IllegalStateException error) {
            // not a JSON object: it stays cached and changes no completion
            Log.e(TAG, "recordStatement: unable to parse statement", error);
            realm.close();
            return;
         }
         JsonObject objectJson;
         String activityId;
         if (statementJson.has("object") && (objectJson = statementJson.getAsJsonObject("object")).has("id")) {
            JsonElement objectIdElement = objectJson.get("id");
            Intrinsics.checkExpressionValueIsNotNull(objectIdElement, "`object`.get(\"id\")");
            activityId = objectIdElement.getAsString();
         } else {
            activityId = null;
         }

         JsonObject verbJson;
         JsonElement verbIdElement;
         String verbId;
         final String newStatus;
         if (statementJson.has("verb") && (verbJson = statementJson.getAsJsonObject("verb")).has("id")) {
         verbIdElement = verbJson.get("id");
         Intrinsics.checkExpressionValueIsNotNull(verbIdElement, "verb.get(\"id\")");
         verbId = verbIdElement.getAsString();
      } else {
         verbId = null;
      }
         Object updatedStatus;
         if (activityId != null) {
             Realm courseRealm = realm;
             if (courseRealm == null) {
                 Intrinsics.throwNpe();
             }

             RealmQuery query = courseRealm.where(Course.class);
             query.equalTo("activityId", activityId);
             Course course = (Course)query.findFirst();
             // Without a matching course or a verb id the completion stays as it is.
             if (course != null && verbId != null) {
                 String currentStatus = course.getCompletion();
                 // Status rule, traced: a NotAttempted course with verb attempted becomes
                 // Attempted. Initialized or experienced also give Attempted, with no check of the
                 // current status. Completed gives Completed only from NotAttempted or Attempted,
                 // and passed or failed give Completed. Any other verb changes nothing.
                 boolean wasNotAttempted = Intrinsics.areEqual(currentStatus, "NotAttempted");
                 boolean verbMatches;
                 if (wasNotAttempted) {
                  verbMatches = Intrinsics.areEqual(verbId, "http://adlnet.gov/expapi/verbs/attempted");
                 } else {
                  verbMatches = false;
                 }

                 Course.Companion companion;
                 if (!verbMatches && !Intrinsics.areEqual(verbId, "http://adlnet.gov/expapi/verbs/initialized") && !Intrinsics.areEqual(verbId, "http://adlnet.gov/expapi/verbs/experienced")) {
                  if (!Intrinsics.areEqual(course.getCompletion(), "NotAttempted") && !Intrinsics.areEqual(course.getCompletion(), "Attempted") || !Intrinsics.areEqual(verbId, "http://adlnet.gov/expapi/verbs/completed")) {
                     verbMatches = false;
                  } else {
                     verbMatches = true;
                  }

                  if (!verbMatches && !Intrinsics.areEqual(verbId, "http://adlnet.gov/expapi/verbs/passed") && !Intrinsics.areEqual(verbId, "http://adlnet.gov/expapi/verbs/failed")) {
                     updatedStatus = null;
                  } else {
                     companion = Course.Companion;
                     updatedStatus = companion.getCOMPLETION_COMPLETED();
                  }
               } else {
                  companion = Course.Companion;
                  updatedStatus = companion.getCOMPLETION_ATTEMPTED();
               }

                 newStatus = (String)updatedStatus;
                 // Null means the verb led to no change.
                 if (updatedStatus != null) {
                     Realm updateRealm = realm;
                     if (updateRealm == null) {
                         Intrinsics.throwNpe();
                     }

                     updateRealm.executeTransaction(new Realm.Transaction() {
                         @Override
                         public final void execute(Realm transactionRealm) {
                             course.setCompletion(newStatus);
                         }
                     });
                     // A "completed" statement is not followed by another.
                     if (Intrinsics.areEqual(course.getCompletion(), Course.Companion.getCOMPLETION_COMPLETED()) && !Intrinsics.areEqual(verbId, "http://adlnet.gov/expapi/verbs/completed")) {
                         // For example a passed verb sets Completed and then a completed statement
                         // is sent here; a completed verb sets Completed but sends none.
                         course.sendCompletedStatement(mApplication);
                     }
                 }
             }
         }

         // Closes the realm taken from the realm store above.
         realm.close();

      }
   }

}
