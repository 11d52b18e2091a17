package com.obvotec.mileren.mileren.discovery;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.obvotec.mileren.mileren.Data.Application.ApplicationScope;
import com.obvotec.mileren.mileren.Service.AuthenticatorService.AuthCallBody;
import com.obvotec.mileren.mileren.Service.AuthenticatorService.AuthResponse;
import com.obvotec.mileren.mileren.Service.AuthenticatorService.AuthenticatorService;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import stubs.AppTest;

public class DiscoverableServiceManagerTest extends AppTest {

    /** Consul lists papi-staging.example (tag staging) first and papi.example (tag demo) last; scope.env is demo. */
    @Test
    public void papiIsFoundByTheScopeEnvTagAndCalledWithBasicCredentials() throws Exception {
        app.setApplicationScope(new Gson().fromJson(Files.readString(dataDir().resolve("consul/kv/app/mileren/scope.json")), ApplicationScope.class));
        AtomicReference<String> answer = new AtomicReference<>();

        new AuthenticatorService(app).authenticate(new AuthCallBody("ann.learner@example.com", "Passw0rd!"), new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                answer.set(response.code() + " " + (response.isSuccessful() ? response.body().getStatus() : ""));
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                answer.set(t.toString());
            }
        });
        waitFor("ValidateCredentials", () -> answer.get() != null);

        assertEquals("papi.example", app.getServiceAddresses().get("papi"));
        assertEquals("200 Success", answer.get());
    }
}
