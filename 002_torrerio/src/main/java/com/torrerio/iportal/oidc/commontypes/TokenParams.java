/*
 * A token together with its token_type_hint, which defaults to access token when the caller gives
 * no hint.
 */
package com.torrerio.iportal.oidc.commontypes;

public class TokenParams {
    public String token;
    public TokenTypeHintEnum token_type_hint = TokenTypeHintEnum.ACCESS_TOKEN;

    // token_type_hint 的取值
    public enum TokenTypeHintEnum {
        ACCESS_TOKEN("access_token"),
        REFRESH_TOKEN("refresh_token");

        private final String value;

        TokenTypeHintEnum(String value) {
            this.value = value;
        }

        /**
         * Returns the value used in requests, so REFRESH_TOKEN prints as "refresh_token" instead
         * of its constant name.
         */
        @Override
        public String toString() {
            return this.value;
        }
    }

}
