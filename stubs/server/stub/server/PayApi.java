// Stands in for the platform's charge servers: balance, products, charge orders, Play purchase checks, coin transactions.
package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import stub.server.PlatformServer.Fail;
import stub.server.PlatformServer.Json;
import stub.server.PlatformServer.Page;
import stub.server.State.Account;
import stub.server.State.Order;
import stub.server.State.Txn;

final class PayApi {
    private PayApi() {
    }

    static void register(PlatformServer s) {
        State st = s.state;
        s.on('T', r -> Json.ok("balance", st.auth(r).balance), "/charge/balance/get_balance");
        s.on('C', r -> {
            Account a = st.auth(r);
            Order o = new Order();
            o.productId = r.p("productid");
            Map<String, Object> product = o.productId == null ? null : product(st, o.productId);
            o.id = "O" + st.newId();
            o.uid = a.uid;
            o.thirdOrderId = r.p("thirdorderid");
            st.orders.put(o.id, o);
            Map<String, Object> out = Json.map("err_code", 0, "err_msg", "", "orderid", o.id, "productid", o.productId,
                    "thirdorderid", o.thirdOrderId, "uid", a.uid, "type", r.or("type", "3"));
            if (product != null) {
                out.putAll(Json.map("amount", product.get("price"), "currency", product.get("currency")));
            }
            return out;
        }, "/charge/router/dispatch");
        s.on('T', r -> {
            Order o = st.orders.get(r.p("orderid"));
            if (o == null) {
                return new Page(404, "text/html", "<html><body>Unknown order</body></html>".getBytes());
            }
            Map<String, Object> p = o.productId == null ? Json.map("name", "Coins", "price", "", "currency", "")
                    : product(st, o.productId);
            return ContentApi.html("Payment", "<h1>" + r.or("app_name", "Payment") + "</h1><p id=\"order\">Order "
                    + o.id + "</p><p id=\"product\">" + p.get("name") + " " + p.get("price") + " " + p.get("currency")
                    + "</p><p id=\"status\">" + o.status + "</p>");
        }, "/pay/payment");
        s.on('T', r -> {
            Account a = st.auth(r);
            Order o = st.orders.get(r.p("orderid"));
            if ("1".equals(r.p("cancel"))) {
                if (o != null && o.uid.equals(a.uid) && o.status.equals("applied")) {
                    o.status = "cancelled";
                }
                return Json.ok();
            }
            String data = r.or("baseString", "");
            if (!verified(st.storePublicKey, data, r.or("signature", ""))) {
                throw new Fail(157, "The purchase signature is invalid");
            }
            Map<String, Object> purchase = Json.obj(PlatformServer.Json.parse(data));
            if (o == null || !o.uid.equals(a.uid) || !o.id.equals(purchase.get("developerPayload"))
                    || (o.productId != null && !o.productId.equals(purchase.get("productId")))) {
                throw new Fail(156, "The purchase does not match the order");
            }
            String token = String.valueOf(purchase.get("purchaseToken"));
            for (Order other : st.orders.values()) {
                if (token.equals(other.purchaseToken)) {
                    throw new Fail(158, "This purchase was already processed");
                }
            }
            Map<String, Object> product = product(st, String.valueOf(purchase.get("productId")));
            o.purchaseToken = token;
            o.status = "paid";
            a.balance += ((Number) product.get("coins")).longValue();
            return Json.ok("orderid", o.id, "3rd_orderid", o.thirdOrderId,
                    "currency", product.get("price"));
        }, "/charge/router/comfirm_order");
        s.on('T', r -> {
            Account a = st.auth(r);
            Order o = st.orders.get(r.p("orderid"));
            if (o != null && !o.uid.equals(a.uid)) {
                throw new Fail(40, "This order was not found");
            }
            if (o != null && !o.status.equals("paid")) {
                st.orders.remove(o.id);
            }
            return Json.ok();
        }, "/charge/order/del_history_item");
        s.on('T', r -> {
            Account a = st.auth(r);
            Txn t = new Txn();
            t.amount = Long.parseLong(r.or("unitprice", "0")) * Long.parseLong(r.or("quantity", "1"));
            if (t.amount <= 0) {
                throw new Fail(35, "The price is invalid");
            }
            if (a.balance < t.amount) {
                throw new Fail(60, "Not enough coins");
            }
            t.id = "T" + st.newId();
            t.uid = a.uid;
            st.transactions.put(t.id, t);
            return Json.ok("transactionid", t.id, "amount", t.amount, "balance", a.balance);
        }, "/billing/apply_transaction");
        s.on('T', r -> {
            Account a = st.auth(r);
            Txn t = st.transactions.get(r.p("transactionid"));
            if (t == null || !t.uid.equals(a.uid)) {
                throw new Fail(40, "This transaction was not found");
            }
            if (!t.status.equals("applied")) {
                throw new Fail(41, "This transaction is already closed");
            }
            if ("1".equals(r.p("cancel"))) {
                t.status = "cancelled";
            } else if (a.balance < t.amount) {
                throw new Fail(60, "Not enough coins");
            } else {
                a.balance -= t.amount;
                t.status = "confirmed";
            }
            return Json.ok("transactionid", t.id, "balance", a.balance);
        }, "/billing/comfirm_transaction");
    }

    private static Map<String, Object> product(State st, String id) {
        Map<String, Object> p = st.find(st.products, "productid", id);
        if (p == null) {
            throw new Fail(50, "Unknown product " + id);
        }
        return p;
    }

    /** Play's check: SHA1withRSA over the purchase data, with the game's public key. */
    static boolean verified(String publicKey, String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey))));
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getMimeDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
