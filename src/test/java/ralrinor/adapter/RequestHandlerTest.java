/*
 * Tests RequestHandler, a Jetty handler whose methods are served by Clojure Vars in the
 * ralrinor.instrumented-jetty namespace, each named after the method with a leading dash. The
 * tests rebind Var roots through bind and touch, which first record each original root so that
 * restoreRoots can put it back after every test and no rebinding leaks into later tests. They
 * cover building the handler from a config map, serving real HTTP requests through an embedded
 * Jetty server, lifecycle and bean calls, result conversion, and how a typed Var name competes
 * with a plain one.
 */
package ralrinor.adapter;

import clojure.lang.IDeref;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class RequestHandlerTest {

	private static final String NS = "ralrinor.instrumented-jetty";

	// Roots of the Vars a test changed, put back after each test.
	private final Map<Var, Object> roots = new HashMap<>();

	private static Object eval(String form) {
		// The string is read into a form and then evaluated, so every call compiles a new object
		// and two equal strings still give distinct fns.
		return RT.var("clojure.core", "eval").invoke(RT.var("clojure.core", "read-string").invoke(form));
	}

	private static Keyword kw(String name) {
		return Keyword.intern(name);
	}

	private Var touch(String name) {
		Var var = RT.var(NS, name);
		// putIfAbsent keeps only the first root seen, so a Var rebound several times in one test,
		// like -isRunning, goes back to its value from before the test.
		roots.putIfAbsent(var, var.getRawRoot());
		return var;
	}

	private void bind(String name, String fn) {
		touch(name).bindRoot(eval(fn));
	}

	@After
	public void restoreRoots() {
		roots.forEach(Var::bindRoot);
	}

	private static RequestHandler handler(Object fn) {
		// The handler fn goes in under the :handler keyword, and the constructor is expected to
		// expose it as the handler field.
		return new RequestHandler(Map.of(kw("handler"), fn));
	}

	@Test
	public void configGivesHandlerAndUnboundInitOrHandleThrows() throws Exception {
		Object fn = eval("(fn [request] {:status 200})");
		RequestHandler handler = handler(fn);
		assertSame(fn, handler.handler);

		// With -handle or -init unbound, the matching call throws UnsupportedOperationException
		// instead of falling back; -init runs during construction, so building the handler fails.
		touch("-handle").unbindRoot();
		assertThrows(UnsupportedOperationException.class, () -> handler.handle("/", null, null, null));
		touch("-init").unbindRoot();
		assertThrows(UnsupportedOperationException.class, () -> handler(fn));
	}

	@Test
	public void servesRequestsThroughTheHandler() throws Exception {
		// The fn stores the request in the atom with its body stream read into a string, so the
		// test can inspect the map after each response; the let returns the vector [atom fn].
		List<?> seenAndFn = (List<?>) eval("(let [seen (atom nil)]"
				+ "  [seen (fn [request]"
				+ "          (reset! seen (assoc request :body (slurp (:body request))))"
				+ "          (if (= :post (:request-method request))"
				+ "            {:status 200 :body (list \"got \" (:body @seen))}"
				+ "            {:status 201 :headers {\"X-Multi\" [\"a\" \"b\"]} :body \"hello\"}))])");
		IDeref seen = (IDeref) seenAndFn.get(0);
		// Port 0 lets the server take any free port, and the real port is read back from the
		// connector.
		Server server = new Server(0);
		server.setHandler(handler(seenAndFn.get(1)));
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			// HTTP/1.1 is forced so that the request's :protocol is exactly "HTTP/1.1".
			HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
			String base = "http://localhost:" + port;

			HttpResponse<String> got = client.send(HttpRequest.newBuilder(URI.create(base + "/path?a=1&b=2"))
					.header("X-Test", "one").header("X-Test", "two").build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(201, got.statusCode());
			assertEquals(Arrays.asList("a", "b"), got.headers().allValues("X-Multi"));
			assertEquals("hello", got.body());
			Map<?, ?> request = (Map<?, ?>) seen.deref();
			assertEquals(port, request.get(kw("server-port")));
			assertEquals("localhost", request.get(kw("server-name")));
			assertEquals("127.0.0.1", request.get(kw("remote-addr")));
			assertEquals("/path", request.get(kw("uri")));
			assertEquals("a=1&b=2", request.get(kw("query-string")));
			assertEquals(kw("http"), request.get(kw("scheme")));
			assertEquals(kw("get"), request.get(kw("request-method")));
			assertEquals("HTTP/1.1", request.get(kw("protocol")));
			// The two X-Test headers arrive joined as "one,two" under the lowercase key, while the
			// vector ["a" "b"] in the response becomes two X-Multi headers.
			assertEquals("one,two", ((Map<?, ?>) request.get(kw("headers"))).get("x-test"));

			HttpResponse<String> posted = client.send(HttpRequest.newBuilder(URI.create(base + "/form"))
					.POST(HttpRequest.BodyPublishers.ofString("payload")).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, posted.statusCode());
			// The list body is written piece by piece: "got " followed by "payload".
			assertEquals("got payload", posted.body());
			request = (Map<?, ?>) seen.deref();
			assertEquals(kw("post"), request.get(kw("request-method")));
			assertNull(request.get(kw("query-string")));
		} finally {
			server.stop();
		}
	}

	@Test
	public void lifeCycleAndBeansGoToTheSuperclass() throws Exception {
		RequestHandler handler = handler(eval("(fn [request] {:status 200})"));
		Server server = new Server(0);
		server.setHandler(handler);
		server.start();
		assertTrue(handler.isStarted());
		assertTrue(handler.isRunning());
		assertSame(server, handler.getServer());
		server.stop();
		assertTrue(handler.isStopped());

		// Beans are added after stop, so bean bookkeeping does not depend on the running state.
		assertTrue(handler.addBean("bean"));
		assertTrue(handler.contains("bean"));
		assertTrue(handler.getBeans().contains("bean"));
		assertEquals(List.of("bean"), handler.getBeans(String.class));
	}

	@Test
	public void bindingChangesALiveInstanceAndResultsAreConverted() {
		RequestHandler handler = handler(eval("(fn [request] {:status 200})"));
		bind("-isRunning", "(fn [this] true)");
		assertTrue(handler.isRunning());
		bind("-isRunning", "(fn [this] nil)");
		// A nil result for a boolean method throws NullPointerException, while an unbound Var
		// gives false.
		assertThrows(NullPointerException.class, handler::isRunning);
		touch("-isRunning").unbindRoot();
		assertFalse(handler.isRunning());

		bind("-getStopTimeout", "(fn [this] 2.9)");
		// The double 2.9 comes back as 2, so the conversion truncates rather than rounds.
		assertEquals(2, handler.getStopTimeout());
	}

	@Test
	public void typedNameWinsAndPlainNameServesEveryArity() throws Exception {
		RequestHandler handler = handler(eval("(fn [request] {:status 200})"));
		// One multi-arity plain Var serves both getBeans overloads until a typed name is bound.
		bind("-getBeans", "(fn ([this] [:plain]) ([this type] [:plain type]))");
		assertEquals(List.of(kw("plain")), handler.getBeans());
		assertEquals(List.of(kw("plain"), String.class), handler.getBeans(String.class));
		// -getBeans-Class takes over only the overload taking a Class; the no-argument call still
		// uses the plain Var.
		bind("-getBeans-Class", "(fn [this type] [:typed])");
		assertEquals(List.of(kw("typed")), handler.getBeans(String.class));
		assertEquals(List.of(kw("plain")), handler.getBeans());

		// The two-argument arity appends "2" and the three-argument one appends "3" plus the
		// indent, so out ends up as "23>".
		bind("-dump", "(fn ([this] \"1\") ([this out] (.append out \"2\")) ([this out indent] (.append out (str \"3\" indent))))");
		StringBuilder out = new StringBuilder();
		handler.dump(out);
		handler.dump(out, ">");
		assertEquals("1", handler.dump());
		assertEquals("23>", out.toString());
	}
}
