/*
 * Checks LangManager lookups on the server thread. A message comes from the locale's file, then
 * from English, then as a not-found text, and string lists follow the same fallback. Locales and
 * the configured language are normalised to Portuguese, Spanish, French or English. The constants
 * are the raw no-permission texts with their & colour codes.
 */
package com.zalrinia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalrinia.lang.LangManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.Test;

class LangRulesTest extends ServerTestBase {

    static final String EN = "&cYou do not have permission to do that.";
    static final String PT = "&cVocê não tem permissão para isso.";
    static final String ES = "&cNo tienes permiso para hacer eso.";
    static final String FR = "&cVous n'avez pas la permission.";

    LangManager lang() {
        return plugin().getLangManager();
    }

    @Test
    void lookupsFallBackFromTheLocaleToEnglishThenToNotFound() throws Exception {
        boot();
        // Keys that exist only in the English file on disk, picked up by the configure call that
        // follows.
        Files.writeString(folder.resolve("plugins/ZalriNia/lang/en.yml"),
                "\nonly-english: \"&7Only English\"\nonly-list:\n  - \"&7a\"\n", StandardOpenOption.APPEND);
        configure("language", "fr");
        server.call(() -> {
            // A key in both files comes from French.
            assertEquals(FR, lang().get("fr_FR", "no-permission"));
            assertEquals("&7Only English", lang().get("fr_FR", "only-english"));
            // A key missing from both files yields the not-found text with the key appended.
            assertEquals("&cMessage not found: nope.key", lang().get("fr_FR", "nope.key"));
            // the configured language (console): French over English, then the not-found text
            assertEquals(FR, lang().get("no-permission"));
            assertEquals("&7Only English", lang().get("only-english"));
            assertEquals("&cMessage not found: nope.key", lang().get("nope.key"));
            // lists: the locale's, else English's; a plain value is not a list
            assertEquals("&6LF-Pistons &7- commandes", lang().getStringList("fr_FR", "help").get(0));
            assertEquals(List.of("&7a"), lang().getStringList("fr_FR", "only-list"));
            // A key holding a plain string gives an empty list, not a one-element list.
            assertEquals(List.of(), lang().getStringList("fr_FR", "no-permission"));
            return null;
        });
    }

    @Test
    void localesAreNormalisedToTheFourLanguagesElseEnglish() {
        boot();
        server.call(() -> {
            assertEquals(PT, lang().get("pt_PT", "no-permission"));
            // Case and a hyphen do not matter, and any pt locale maps to Portuguese.
            assertEquals(PT, lang().get("PT-BR", "no-permission"));
            assertEquals(ES, lang().get("es_MX", "no-permission"));
            assertEquals(FR, lang().get("fr_CA", "no-permission"));
            // Any locale outside the three other languages, and an empty or null locale, falls
            // back to English.
            assertEquals(EN, lang().get("en_GB", "no-permission"));
            assertEquals(EN, lang().get("de_DE", "no-permission"));
            assertEquals(EN, lang().get("", "no-permission"));
            assertEquals(EN, lang().get((String) null, "no-permission"));
            return null;
        });
        // the configured language goes through the same normalisation
        configure("language", "es_MX");
        assertEquals(ES, server.call(() -> lang().get("no-permission")));
        configure("language", "klingon");
        // An unknown configured language also falls back to English.
        assertEquals(EN, server.call(() -> lang().get("no-permission")));
    }
}
