/*
 * Maps the app's two languages to integer codes. fromCode scans values() for a match and returns
 * null when no code matches.
 */
package vn.caltanex.flashlight.model.types;

public enum Language {

    Vietnamese(0), English(1);

    private int code;

    Language(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public static Language fromCode(int code) {
        for (Language language : Language.values()) {
            if (language.getCode() == code) return language;
        }
        return null;
    }
}
