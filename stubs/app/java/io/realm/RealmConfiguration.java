// Stands in for Realm's io.realm.RealmConfiguration (in-memory Realm stand-in, for running under Robolectric):
// only the path (files directory and name) matters, it picks the in-memory store; schema version, encryption
// key and migration setting are accepted and not used.
package io.realm;

public class RealmConfiguration {
    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder() {
            if (Realm.directory == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        /**
         * The key is ignored here, while Realm throws on a key that is not 64 bytes long.
         */
        public Builder encryptionKey(byte[] key) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new java.io.File(Realm.directory, name).getAbsolutePath());
        }
    }
}
