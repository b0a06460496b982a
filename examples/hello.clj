;; Serves every request with its method, URI and query string. Run from the root, see README.md.
(import '(org.eclipse.jetty.server Server)
        '(ralrinor.adapter RequestHandler))

(defn hello [request]
  {:status 200
   :headers {"Content-Type" "text/plain"}
   :body (str (name (:request-method request)) " " (:uri request) " " (:query-string request) "\n")})

(let [server (Server. (Integer/parseInt (or (first *command-line-args*) "8080")))]
  (.setHandler server (RequestHandler. {:handler hello}))
  (.start server)
  (.join server))
