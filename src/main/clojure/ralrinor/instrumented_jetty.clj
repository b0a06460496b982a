(ns ralrinor.instrumented-jetty
  "Functions that ralrinor.adapter.RequestHandler calls. Only -init and -handle are defined here;
  every other -name stays unbound, so the superclass serves it until a user binds one."
  (:require [clojure.java.io :as io]
            [clojure.string :as str])
  (:import (java.io File InputStream)
           (javax.servlet.http HttpServletRequest HttpServletResponse)
           (org.eclipse.jetty.server Request)
           (ralrinor.adapter RequestHandler)))

(defn -init
  "Element 0 is discarded (AbstractHandler's constructor takes no arguments); element 1 becomes
  the handler field: the Ring-style function the config carries under :handler."
  [config]
  [[] (:handler config)])

(defn- request-map [^HttpServletRequest request]
  {:server-port (.getServerPort request)
   :server-name (.getServerName request)
   :remote-addr (.getRemoteAddr request)
   :uri (.getRequestURI request)
   :query-string (.getQueryString request)
   :scheme (keyword (.getScheme request))
   :request-method (keyword (str/lower-case (.getMethod request)))
   :protocol (.getProtocol request)
   :headers (into {} (for [name (enumeration-seq (.getHeaderNames request))]
                       [(str/lower-case name) (str/join "," (enumeration-seq (.getHeaders request name)))]))
   :body (.getInputStream request)})

(defn- write-response [^HttpServletResponse response {:keys [status headers body]}]
  (when status (.setStatus response status))
  (doseq [[name value] headers]
    (if (string? value)
      (.setHeader response name value)
      (doseq [v value] (.addHeader response name v))))
  (cond
    (string? body) (.print (.getWriter response) ^String body)
    (sequential? body) (let [writer (.getWriter response)]
                         (doseq [chunk body] (.print writer (str chunk))))
    (instance? File body) (io/copy body (.getOutputStream response))
    (instance? InputStream body) (with-open [in ^InputStream body]
                                   (io/copy in (.getOutputStream response)))))

(defn -handle
  "Serves the request through the instance's handler; exceptions from it propagate unchanged."
  [^RequestHandler this target ^Request base-request request response]
  (write-response response ((.handler this) (request-map request)))
  (.setHandled base-request true))
