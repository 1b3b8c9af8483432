// Stand-in for the translation service that TranslateTask calls (it can't be had here). It answers
// GET ?key=...&text=...&lang=en-xx in the JSON shape that the app reads, {"code":200,"lang":..,
// "text":["..."]}, translating word by word from its own small dictionaries; words it does not
// know stay as they are. A missing or empty key is refused (401), an unknown language too (501).
// Start (after mvn test-compile): java -cp target/test-classes standin.TranslationServer [port]
// then run the app with -Dknowledge.translate.url=http://127.0.0.1:<port>/translate
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationServer extends StandInServer {

    private static final Map<String, Map<String, String>> DICTIONARIES = new HashMap<>();

    static {
        words("de", "a ein, an ein, and und, are sind, as als, at bei, by von, day Tag, days Tage, did tat,"
                + " first erste, for für, from aus, has hat, have haben, in in, is ist, it es, its sein,"
                + " know wissen, more mehr, of von, on auf, one ein, the der, than als, that dass,"
                + " their ihre, they sie, to zu, two zwei, water Wasser, was war, when wenn, with mit,"
                + " world Welt, year Jahr, years Jahre, you du");
        words("fr", "a un, an un, and et, are sont, as comme, at à, by par, day jour, days jours, first"
                + " premier, for pour, from de, has a, have ont, in dans, is est, it il, know savoir,"
                + " more plus, of de, on sur, one un, the le, than que, that que, they ils, to à, two"
                + " deux, water eau, was était, when quand, with avec, world monde, year an, years ans,"
                + " you vous");
        words("es", "a un, an un, and y, are son, as como, at en, by por, day día, days días, first"
                + " primero, for para, from de, has tiene, have tienen, in en, is es, it eso, know saber,"
                + " more más, of de, on en, one uno, the el, than que, that que, they ellos, to a, two"
                + " dos, water agua, was era, when cuando, with con, world mundo, year año, years años,"
                + " you tú");
        words("tr", "a bir, an bir, and ve, day gün, days gün, first ilk, in içinde, is dır, more daha,"
                + " of ın, one bir, the, two iki, water su, with ile, world dünya, year yıl, years yıl,"
                + " you sen");
    }

    private static void words(String language, String pairs) {
        Map<String, String> dictionary = new HashMap<>();
        for (String pair : pairs.split(",")) {
            String[] parts = pair.trim().split(" ", 2);
            dictionary.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        DICTIONARIES.put(language, dictionary);
    }

    public TranslationServer(int port) throws IOException {
        super(port);
        start();
    }

    static String translate(String text, Map<String, String> dictionary) {
        StringBuilder result = new StringBuilder();
        Matcher word = Pattern.compile("[A-Za-z]+").matcher(text);
        int last = 0;
        while (word.find()) {
            result.append(text, last, word.start());
            String found = dictionary.get(word.group().toLowerCase());
            if (found == null) found = word.group();
            else if (Character.isUpperCase(word.group().charAt(0)) && !found.isEmpty())
                found = Character.toUpperCase(found.charAt(0)) + found.substring(1);
            result.append(found);
            last = word.end();
        }
        return result.append(text.substring(last)).toString().replaceAll("  +", " ");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        String key = query.getOrDefault("key", "");
        String lang = query.getOrDefault("lang", "");
        Map<String, String> dictionary = DICTIONARIES.get(lang.startsWith("en-") ? lang.substring(3) : "");
        if (key.isEmpty()) {
            answer(exchange, 401, "{\"code\":401,\"message\":\"API key is invalid\"}");
        } else if (dictionary == null) {
            answer(exchange, 501, "{\"code\":501,\"message\":\"The specified translation direction is not supported\"}");
        } else {
            String text = translate(query.getOrDefault("text", ""), dictionary);
            answer(exchange, 200, "{\"code\":200,\"lang\":" + quote(lang) + ",\"text\":[" + quote(text) + "]}");
        }
    }

    public static void main(String[] args) throws IOException {
        TranslationServer server = new TranslationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Translation stand-in at http://127.0.0.1:" + server.port() + "/translate");
    }
}
