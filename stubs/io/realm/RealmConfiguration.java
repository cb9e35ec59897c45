package io.realm;

/** Stand-in for Realm's RealmConfiguration: the name of the file that holds the objects. */
public class RealmConfiguration {
    private final String fileName;

    private RealmConfiguration(String fileName) {
        this.fileName = fileName;
    }

    public String getRealmFileName() {
        return fileName;
    }

    public static class Builder {
        private String fileName = "default.realm";

        public Builder name(String name) {
            // Null or empty names pass; Realm throws.
            fileName = name;
            return this;
        }

        /** The stand-in has no schema to migrate. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(fileName);
        }
    }
}
