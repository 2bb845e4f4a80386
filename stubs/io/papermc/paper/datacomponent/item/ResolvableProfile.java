// Stands in for Paper's ResolvableProfile: the profile a mannequin wears, by name and id.
package io.papermc.paper.datacomponent.item;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.UUID;

public record ResolvableProfile(String name, UUID uuid) {

    public static ResolvableProfile resolvableProfile(PlayerProfile profile) {
        return new ResolvableProfile(profile.getName(), profile.getId());
    }

    public static Builder resolvableProfile() {
        return new Builder();
    }

    public static final class Builder {

        private String name;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public ResolvableProfile build() {
            // Paper's builder can also set an id; this one always gives null.
            return new ResolvableProfile(name, null);
        }
    }
}
