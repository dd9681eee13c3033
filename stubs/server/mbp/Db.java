/*
 * Stand-in for the database behind the app's backend (mbp.service.example), which can't be had
 * here: the tables of stubs/server/data.xml held in memory for one run of the stand-in server,
 * with the generic query steps (filter, sort, page) that MbpServer's operations are built from.
 *
 * data.xml: <data><Table><r col="value" .../>...</Table>...</data>. A child element of a row is a
 * column too (for long texts: its lines are trimmed, blank ones dropped, joined with "\n").
 * Placeholders expanded at load, relative to the day the server starts:
 * {D} {D-3} {D+2} -> yyyy-MM-dd of today plus/minus days; {M} {M-1} -> yyyy-MM of this month
 * plus/minus months. A column missing from a row reads as "".
 */
package mbp;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class Db {
    final LocalDate today = LocalDate.now();
    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([DM])([+-]\\d+)?\\}");

    Db(Path file) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(file.toFile(), new DefaultHandler() {
            int depth;
            List<Map<String, String>> table;
            Map<String, String> row;
            StringBuilder text;

            @Override
            public void startElement(String uri, String local, String q, Attributes a) {
                depth++;
                if (depth == 2) table = tables.computeIfAbsent(q, k -> new ArrayList<>());
                else if (depth == 3) {
                    row = new LinkedHashMap<>();
                    for (int i = 0; i < a.getLength(); i++) row.put(a.getQName(i), expand(a.getValue(i)));
                    table.add(row);
                } else if (depth == 4) text = new StringBuilder();
            }

            @Override
            public void characters(char[] ch, int start, int len) {
                if (depth == 4) text.append(ch, start, len);
            }

            @Override
            public void endElement(String uri, String local, String q) {
                if (depth == 4) {
                    StringJoiner lines = new StringJoiner("\n");
                    for (String l : text.toString().split("\n")) if (!l.isBlank()) lines.add(l.trim());
                    row.put(q, expand(lines.toString()));
                }
                depth--;
            }
        });
    }

    String expand(String v) {
        Matcher m = PLACEHOLDER.matcher(v);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            String s = m.group(1).equals("D") ? today.plusDays(n).toString()
                    : today.plusMonths(n).format(DateTimeFormatter.ofPattern("yyyy-MM"));
            m.appendReplacement(b, s);
        }
        return m.appendTail(b).toString();
    }

    List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Names of the columns any row of the table has. */
    Set<String> columns(String name) {
        Set<String> cols = new HashSet<>();
        for (Map<String, String> r : table(name)) cols.addAll(r.keySet());
        return cols;
    }

    List<Map<String, String>> select(String name, Predicate<Map<String, String>> where) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(name)) if (where.test(r)) out.add(r);
        return out;
    }

    Map<String, String> first(String name, String col, String value) {
        for (Map<String, String> r : table(name)) if (value != null && value.equals(r.get(col))) return r;
        return null;
    }

    /** Appends a row, giving it the next free number in idCol. */
    Map<String, String> insert(String name, String idCol, Map<String, String> row) {
        long max = 0;
        for (Map<String, String> r : table(name)) max = Math.max(max, num(r.get(idCol), 0));
        Map<String, String> copy = new LinkedHashMap<>();
        copy.put(idCol, String.valueOf(max + 1));
        copy.putAll(row);
        table(name).add(copy);
        return copy;
    }

    /** The column of the table named like col, ignoring case (the app sends "popularnum"), or null. */
    String column(String name, String col) {
        if (col == null) return null;
        for (String c : columns(name)) if (c.equalsIgnoreCase(col)) return c;
        return null;
    }

    static void sort(List<Map<String, String>> rows, String col, boolean desc) {
        Comparator<Map<String, String>> c = (a, b) -> compare(a.getOrDefault(col, ""), b.getOrDefault(col, ""));
        rows.sort(desc ? c.reversed() : c);
    }

    static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** Rows from beginNum (0-based) on, at most step of them; a step of 0 or less means all. */
    static <T> List<T> page(List<T> rows, String beginNum, String step) {
        int from = (int) Math.min(Math.max(0, num(beginNum, 0)), rows.size());
        long n = num(step, 0);
        int to = n <= 0 ? rows.size() : (int) Math.min(rows.size(), from + n);
        return new ArrayList<>(rows.subList(from, to));
    }

    static long num(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }
}
