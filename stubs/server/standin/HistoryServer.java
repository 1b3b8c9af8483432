// Stand-in for the "today in history" service that TodayInHistory calls (it can't be had here).
// It answers GET .../<month>/<day> in the JSON shape that the app reads,
// {"date":..,"data":{"Events":[{"year":..,"text":..,"links":[{"link":..}]}]}}, from the data file
// that it is started with: one event a line, month<TAB>day<TAB>year<TAB>text<TAB>link. A date with
// no events in the file is answered 404.
// Start (after mvn test-compile):
//   java -cp target/test-classes standin.HistoryServer stubs/server/history-events.tsv [port]
// then run the app with -Dknowledge.history.url=http://127.0.0.1:<port>/date/
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HistoryServer extends StandInServer {

    private final Map<String, List<String[]>> eventsByDate = new LinkedHashMap<>();
    public HistoryServer(Path events, int port) throws IOException {
        super(port);
        for (String line : Files.readAllLines(events, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length == 5) {
                eventsByDate.computeIfAbsent(Integer.parseInt(fields[0]) + "/" + Integer.parseInt(fields[1]),
                        date -> new ArrayList<>()).add(fields);
            }
        }
        start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String date = path.length >= 2 ? path[path.length - 2] + "/" + path[path.length - 1] : "";
        List<String[]> events = eventsByDate.get(date);
        if (events == null) {
            answer(exchange, 404, "{\"error\":\"No events for " + date + "\"}");
            return;
        }
        StringBuilder json = new StringBuilder("{\"date\":" + quote(date) + ",\"data\":{\"Events\":[");
        for (String[] event : events) {
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append("{\"year\":").append(quote(event[2]))
                    .append(",\"text\":").append(quote(event[3]))
                    .append(",\"links\":[{\"link\":").append(quote(event[4])).append("}]}");
        }
        answer(exchange, 200, json.append("]}}").toString());
    }

    public static void main(String[] args) throws IOException {
        HistoryServer server = new HistoryServer(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8092);
        System.out.println("History stand-in at http://127.0.0.1:" + server.port() + "/date/");
    }
}
