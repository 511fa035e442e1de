/*
 * Stand-in for the inventory API server, which is not in this repository. A small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver, JSON with Gson) serving exactly the calls WebServiceClient
 * makes. Its state is read from stubs/api/seed.json (system property apistub.seed overrides the
 * path) and then changed by the calls; every answer is computed from that state and the request.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public class ApiStubServer {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
            .serializeNulls().create();

    static class Company { String code; Long companyId; String chiName; String engName; }

    static class User { String loginId; String password; Long userId; String name; }

    static class Product { Long id; String barcode; String name; String unit; int stock; Date updated; }

    static class Removal { Long productId; Date time; }

    /** A purchase line (gift) or a sale line (purchaseItemId). */
    static class Line { Long id; int sequence; Long productId; int quantity; boolean gift; Long purchaseItemId; }

    /** A purchase order (supplier) or a sale order (customer). */
    static class Order { Long id; String no; String supplier; String supplierNo; String customer; String remark; boolean closed; List<Line> items; }

    static class Epc { Long id; Long productId; String code; boolean sold; }

    static class Seed { List<Company> companies; List<User> users; List<Product> products; List<Removal> removals;
        List<Order> purchaseOrders; List<Order> saleOrders; List<Epc> epcs; }

    /** Every request body the client sends; each call reads its own fields. */
    static class Request { String loginId; String password; Date time; Long purchaseOrderId; Long saleOrderId; String remark;
        Item[] stockInItemRequestDtos; Item[] stockOutItemRequestDtos; Item[] stocktakingRequestDtos; Item[] productEPCRequestDtos; }

    static class Item { Long productId; String code; int sequence; Integer quantity; }

    private final HttpServer server;
    private final Seed s;
    private final List<String> stocktakingRemarks = new ArrayList<>();

    private ApiStubServer(Seed seed, int port) throws IOException {
        s = seed;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cloudinventory/api/companyinfo", ex -> reply(ex, company(param(ex, "companycode"))));
        server.createContext("/cloudinventory/api/user", this::user);
        server.start();
    }

    /** Port 0 takes a free port. */
    public static ApiStubServer start(int port) throws IOException {
        String path = System.getProperty("apistub.seed", "stubs/api/seed.json");
        String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new ApiStubServer(GSON.fromJson(json, Seed.class), port);
    }

    public static void main(String[] args) throws IOException {
        ApiStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getOrigin());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getOrigin() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int stockOf(long productId) {
        return product(productId).stock;
    }

    public synchronized boolean isPurchaseOrderOpen(long id) {
        Order o = order(s.purchaseOrders, id);
        return o != null && !o.closed;
    }

    public synchronized boolean isSaleOrderOpen(long id) {
        Order o = order(s.saleOrders, id);
        return o != null && !o.closed;
    }

    public synchronized boolean isSold(String epcCode) {
        Epc e = epc(epcCode);
        return e != null && e.sold;
    }

    public synchronized Long productOfEpc(String epcCode) {
        Epc e = epc(epcCode);
        return e == null ? null : e.productId;
    }

    /** Remark of the latest stocktaking, null before any. */
    public synchronized String lastStocktakingRemark() {
        return stocktakingRemarks.isEmpty() ? null : stocktakingRemarks.get(stocktakingRemarks.size() - 1);
    }

    private void user(HttpExchange ex) throws IOException {
        String name = String.valueOf(param(ex, "apiname"));
        Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        Request r = GSON.fromJson(body.hasNext() ? body.next() : "", Request.class);
        Object answer;
        synchronized (this) {
            switch (name) {
                case "login": answer = login(r); break;
                case "listProduct": answer = listProduct(r); break;
                case "listPurchaseOrder": answer = listPurchaseOrder(); break;
                case "listSaleOrder": answer = listSaleOrder(); break;
                case "updateStockIn": answer = updateStockIn(r); break;
                case "updateStockOut": answer = updateStockOut(r); break;
                case "createStocktaking": answer = createStocktaking(r); break;
                case "soldProductEPC": answer = soldProductEPC(r); break;
                case "createProductEPC": answer = createProductEPC(r); break;
                default: answer = null;
            }
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        reply(ex, answer);
    }

    private synchronized Object company(String code) {
        for (Company c : s.companies) {
            if (c.code.equals(code)) {
                return ok(map("companyId", c.companyId, "chiName", c.chiName, "engName", c.engName));
            }
        }
        return map("code", 1000, "data", null);
    }

    private Object login(Request r) {
        for (User u : s.users) {
            if (u.loginId.equals(r.loginId)) {
                if (!u.password.equals(r.password)) {
                    return map("code", 9004, "data", null);
                }
                return ok(map("userId", u.userId, "name", u.name, "token", UUID.randomUUID().toString(),
                        "tokenValidTime", new Date(System.currentTimeMillis() + 24 * 3600 * 1000L)));
            }
        }
        return map("code", 9001, "data", null);
    }

    /** Products updated and removals made after the request's time. */
    private Object listProduct(Request r) {
        List<Object> changed = new ArrayList<>();
        List<Object> removed = new ArrayList<>();
        for (Product p : s.products) {
            if (p.updated.after(r.time)) {
                changed.add(map("productId", p.id, "barcode", p.barcode, "name", p.name, "unit", p.unit, "quantity", p.stock));
            }
        }
        for (Removal d : s.removals) {
            if (d.time.after(r.time)) {
                removed.add(map("productId", d.productId));
            }
        }
        return ok(map("productResponseDtos", changed, "productDeleteRecordResponseDtos", removed, "lastUpdateTime", new Date()));
    }

    private Object listPurchaseOrder() {
        List<Object> orders = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        for (Order o : s.purchaseOrders) {
            if (o.closed) {
                continue;
            }
            orders.add(map("purchaseOrderId", o.id, "no", o.no, "supplier", o.supplier, "supplierNo", o.supplierNo, "remark", o.remark));
            for (Line l : o.items) {
                Product p = product(l.productId);
                items.add(map("purchaseItemId", l.id, "purchaseOrderId", o.id, "sequence", l.sequence, "productId", l.productId,
                        "productBarcode", p.barcode, "productName", p.name, "quantity", l.quantity, "gift", l.gift));
            }
        }
        return ok(map("purchaseOrderResponseDtos", orders, "purchaseItemResponseDtos", items));
    }

    private Object listSaleOrder() {
        List<Object> orders = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        for (Order o : s.saleOrders) {
            if (o.closed) {
                continue;
            }
            orders.add(map("saleOrderId", o.id, "no", o.no, "customer", o.customer, "remark", o.remark));
            for (Line l : o.items) {
                Product p = product(l.productId);
                items.add(map("id", l.id, "saleOrderId", o.id, "sequence", l.sequence, "productId", l.productId,
                        "productBarcode", p.barcode, "productName", p.name, "quantity", l.quantity, "purchaseItemId", l.purchaseItemId));
            }
        }
        return ok(map("saleOrderResponseDtos", orders, "saleItemResponseDtos", items));
    }

    /** Each item must match a line of the open order (sequence, product) and not exceed it. */
    private Object updateStockIn(Request r) {
        Order o = order(s.purchaseOrders, r.purchaseOrderId);
        if (o == null || o.closed) {
            return map("code", 7001, "data", null);
        }
        for (Item i : r.stockInItemRequestDtos) {
            Line line = null;
            for (Line l : o.items) {
                if (l.sequence == i.sequence && l.productId.equals(i.productId)) {
                    line = l;
                }
            }
            if (line == null || i.quantity > line.quantity) {
                return map("code", 7001, "data", null);
            }
        }
        for (Item i : r.stockInItemRequestDtos) {
            addStock(i.productId, i.quantity);
        }
        o.closed = true;
        return ok(null);
    }

    /** Quantities are summed per product and checked against the order's lines and the stock. */
    private Object updateStockOut(Request r) {
        Order o = order(s.saleOrders, r.saleOrderId);
        if (o == null || o.closed) {
            return map("code", 6001, "data", null);
        }
        Map<Long, Integer> wanted = new HashMap<>();
        for (Item i : r.stockOutItemRequestDtos) {
            wanted.merge(i.productId, i.quantity, Integer::sum);
        }
        for (Map.Entry<Long, Integer> w : wanted.entrySet()) {
            int ordered = o.items.stream().filter(l -> l.productId.equals(w.getKey())).mapToInt(l -> l.quantity).sum();
            if (w.getValue() > ordered || w.getValue() > product(w.getKey()).stock) {
                return map("code", 6001, "data", null);
            }
        }
        wanted.forEach((id, quantity) -> addStock(id, -quantity));
        o.closed = true;
        return ok(null);
    }

    /** Each product's stock becomes the sum of its entries; an entry without quantity (a tag) counts one. */
    private Object createStocktaking(Request r) {
        Map<Long, Integer> counted = new HashMap<>();
        for (Item i : r.stocktakingRequestDtos) {
            if (product(i.productId) == null) {
                return map("code", 6001, "data", null);
            }
            counted.merge(i.productId, i.quantity == null ? 1 : i.quantity, Integer::sum);
        }
        counted.forEach((id, quantity) -> {
            Product p = product(id);
            p.stock = quantity;
            p.updated = new Date();
        });
        stocktakingRemarks.add(r.remark);
        return ok(null);
    }

    /** All tags must be linked and unsold (and not repeated), else nothing changes. */
    private Object soldProductEPC(Request r) {
        Set<String> codes = new HashSet<>();
        for (Item i : r.productEPCRequestDtos) {
            Epc e = epc(i.code);
            if (e == null || e.sold || !codes.add(i.code)) {
                return map("code", 6001, "data", null);
            }
        }
        for (Item i : r.productEPCRequestDtos) {
            Epc e = epc(i.code);
            e.sold = true;
            addStock(e.productId, -1);
        }
        return ok(null);
    }

    /** Links each code to its product: a new link, or the existing link of that code moved. */
    private Object createProductEPC(Request r) {
        for (Item i : r.productEPCRequestDtos) {
            if (product(i.productId) == null) {
                return map("code", 6001, "data", null);
            }
        }
        List<Object> stored = new ArrayList<>();
        for (Item i : r.productEPCRequestDtos) {
            Epc e = epc(i.code);
            if (e == null) {
                e = new Epc();
                e.id = s.epcs.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
                e.code = i.code;
                s.epcs.add(e);
            } else {
                addStock(e.productId, 0);
            }
            e.productId = i.productId;
            addStock(e.productId, 0);
            stored.add(map("productEPCId", e.id, "productId", e.productId, "code", e.code));
        }
        return ok(map("productEPCRequestDtos", stored));
    }

    /** Changes a product's stock and marks it changed for listProduct. */
    private void addStock(Long productId, int delta) {
        Product p = product(productId);
        p.stock += delta;
        p.updated = new Date();
    }

    private Product product(Long id) {
        return s.products.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    private static Order order(List<Order> orders, Long id) {
        return orders.stream().filter(o -> o.id.equals(id)).findFirst().orElse(null);
    }

    private Epc epc(String code) {
        return s.epcs.stream().filter(e -> e.code.equals(code)).findFirst().orElse(null);
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", 0, "data", data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String param(HttpExchange ex, String name) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, Object answer) throws IOException {
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
