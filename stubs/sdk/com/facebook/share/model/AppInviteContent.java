// Stand-in for the Facebook SDK's AppInviteContent: the stand-in dialog sends no invite, so the links
// given to the Builder are not kept.
package com.facebook.share.model;

public class AppInviteContent {

    public static class Builder {

        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
