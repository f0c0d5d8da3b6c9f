// Stand-in of the card payment service (billing is not rebuilt): payment_token turns complete card
// data into a token id; a charge of a known token answers not paid, unless a test's own call to
// approveCharges(true) has approved charges in this process.
package server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PaymentService {

    private static final String[] FIELDS = {"account_id", "data[number]", "data[verification_value]",
            "data[first_name]", "data[last_name]", "data[month]", "data[year]"};

    private static boolean approved;

    private final Map<String, Map<String, String>> cards = new HashMap<>();

    public static void approveCharges(boolean approve) {
        approved = approve;
    }

    /** The token's id, or null when the card data is incomplete. */
    String token(Map<String, String> form) {
        for (String field : FIELDS) {
            if (form.get(field) == null || form.get(field).trim().isEmpty()) {
                return null;
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        cards.put(token, form);
        return token;
    }

    boolean charge(String token) {
        return cards.containsKey(token) && approved;
    }
}
