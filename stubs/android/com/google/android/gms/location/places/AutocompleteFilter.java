// Stand-in for Google Play services (a program on the phone), not available here: limits autocomplete answers.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    final int typeFilter;
    final String country;

    private AutocompleteFilter(int typeFilter, String country) {
        this.typeFilter = typeFilter;
        this.country = country;
    }

    public static final class Builder {
        private int typeFilter;
        private String country;

        public Builder setTypeFilter(int value) {
            typeFilter = value;
            return this;
        }

        public Builder setCountry(String value) {
            country = value;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter, country);
        }
    }
}
