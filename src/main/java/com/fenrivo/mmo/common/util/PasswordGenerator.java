/*
 * Builds random passwords: the builder joins the chosen character kinds into one pool string, and
 * generate() draws each character from that pool. The pool is fixed once build() returns, and
 * every generator shares one SecureRandom.
 */
package com.fenrivo.mmo.common.util;

import java.security.SecureRandom;

/**
 * Makes random passwords from the chosen kinds of characters:
 * new PasswordGenerator.PasswordGeneratorBuilder().useDigits(true).useLower(true).build().generate(8).
 */
public class PasswordGenerator {
    /**
     * One SecureRandom serves every generator; its nextInt gives each pool index equal odds.
     */
    private static final SecureRandom random = new SecureRandom();
    private final String characters;

    private PasswordGenerator(String characters) {
        this.characters = characters;
    }

    /**
     * Each character is drawn from all chosen kinds alike.
     */
    public String generate(int length) {
        StringBuilder password = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // With digits and lower chosen, the pool has 36 characters, so each draw picks one of
            // indices 0 to 35. An empty pool makes nextInt(0) throw IllegalArgumentException.
            password.append(characters.charAt(random.nextInt(characters.length())));
        }
        return password.toString();
    }

    public static class PasswordGeneratorBuilder {
        private boolean digits;
        private boolean lower;
        private boolean upper;

        public PasswordGeneratorBuilder useDigits(boolean digits) {
            this.digits = digits;
            return this;
        }

        public PasswordGeneratorBuilder useLower(boolean lower) {
            this.lower = lower;
            return this;
        }

        public PasswordGeneratorBuilder useUpper(boolean upper) {
            this.upper = upper;
            return this;
        }

        public PasswordGenerator build() {
            return new PasswordGenerator((digits ? "0123456789" : "") + (lower ? "abcdefghijklmnopqrstuvwxyz" : "")
                    + (upper ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ" : ""));
        }
    }
}
