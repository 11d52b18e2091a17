/*
 * Checks that the app resolves the papi service through service discovery before calling it.
 * authenticate sends ann's credentials through AuthenticatorService and records the outcome in an
 * AtomicReference, which stays null while neither callback has fired. aSecond lets one second of
 * wall-clock time pass, so a null answer afterwards means no call completed. The first test loads
 * the sample scope and expects the node whose tag matches the scope's env. The second serves an
 * altered copy of the sample data twice: first with an empty papi node list, then without the
 * discovery token file.
 */
package com.obvotec.mileren.mileren.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.obvotec.mileren.mileren.Data.Application.ApplicationScope;
import com.obvotec.mileren.mileren.Service.AuthenticatorService.AuthCallBody;
import com.obvotec.mileren.mileren.Service.AuthenticatorService.AuthResponse;
import com.obvotec.mileren.mileren.Service.AuthenticatorService.AuthenticatorService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import stubs.AppTest;

public class DiscoverableServiceManagerTest extends AppTest {

    /** Validates ann's credentials; the answer (code and status, or the failure), null while none came. */
    private AtomicReference<String> authenticate() {
        // An AtomicReference, because the callback may run on a different thread from the test's
        // polling.
        AtomicReference<String> answer = new AtomicReference<>();
        new AuthenticatorService(app).authenticate(new AuthCallBody("ann.learner@example.com", "Passw0rd!"), new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                // A successful reply gives the code and status, for example "200 Success". Any
                // other code gives the code followed by a space only.
                answer.set(response.code() + " " + (response.isSuccessful() ? response.body().getStatus() : ""));
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                answer.set(t.toString());
            }
        });
        return answer;
    }

    /** Lets the app's background replies arrive for a second. */
    private static void aSecond() {
        // The deadline is fixed once, and waitFor then polls until the clock passes it.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    /** Consul lists papi-staging.example (tag staging) first and papi.example (tag demo) last; scope.env is demo. */
    @Test
    public void papiIsFoundByTheScopeEnvTagAndCalledWithBasicCredentials() throws Exception {
        // The scope's env value decides which tagged node supplies papi's address.
        app.setApplicationScope(new Gson().fromJson(Files.readString(dataDir().resolve("consul/kv/app/mileren/scope.json")), ApplicationScope.class));
        AtomicReference<String> answer = authenticate();
        waitFor("ValidateCredentials", () -> answer.get() != null);

        assertEquals("papi.example", app.getServiceAddresses().get("papi"));
        assertEquals("200 Success", answer.get());
    }

    /** A Consul reply without papi nodes, then a Consul call without its token: no papi call, and the app goes on. */
    @Test
    public void aLookupThatFindsNoPapiNodeOrFailsMakesNoCall() throws Exception {
        Path data = copyOfSampleData();
        // An empty array means the catalogue lists no papi nodes at all.
        Files.writeString(data.resolve("consul/catalog/papi.json"), "[]");
        serve(data);
        app.setApplicationScope(new Gson().fromJson(Files.readString(data.resolve("consul/kv/app/mileren/scope.json")), ApplicationScope.class));
        AtomicReference<String> answer = authenticate();
        aSecond();
        // After a full second with no answer, no validation call was made.
        assertNull(answer.get());

        // Without the token file the discovery call itself does not succeed, and the app must go
        // on without a papi address.
        Files.delete(data.resolve("app-tokens/mileren-consul-token"));
        serve(data);
        answer = authenticate();
        aSecond();
        assertNull(answer.get());
        assertNull(app.getServiceAddresses().get("papi"));
    }
}
