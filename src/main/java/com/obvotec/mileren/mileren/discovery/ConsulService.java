package com.obvotec.mileren.mileren.discovery;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import java.util.ArrayList;

/**
 * Consul catalog lookup of the nodes providing a service
 */
public interface ConsulService {

    /**
     * Declares the Retrofit request to the Consul catalog that lists every node registered under a
     * service name. Each ServiceEntry keeps only the node's service address and its tags, and the
     * tags let a caller pick the node for one environment.
     */
    @GET("/v1/catalog/service/{name}")
    Call<ArrayList<ServiceEntry>> getService(@Path("name") String service);

    /**
     * Gson fills only ServiceAddress and ServiceTags and drops the other catalog fields. When
     * either key is absent, the empty defaults remain.
     */
    final class ServiceEntry {

        @SerializedName("ServiceAddress")
        private String address = "";

        @SerializedName("ServiceTags")
        private ArrayList<String> tags = new ArrayList<String>();

        public final String getAddress() {
            return(this.address);
        }

        public final ArrayList<String> getTags() {
            return(this.tags);
        }

    }

}
