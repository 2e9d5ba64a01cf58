/*
 * Keeps loading flags in a nested Network object; setLoading returns this so calls chain, while
 * cache is read directly.
 */
package com.fennenor.app.api.model;

public class LoadingData {

    public final Network network = new Network();



    public boolean isLoading() {
        return network.loading;
    }

    public LoadingData setLoading(boolean loading) {
        network.loading = loading;
        return this;
    }

    public class Network {
        public boolean cache = false;
        public boolean loading = false;
    }

}
