/*
 * Starts an embedded Jetty server on a loopback port with InstrumentedFilter in front of
 * StatusServlet, sends nine GET requests whose paths name the response status, then checks the
 * meters, timer and counter under the filter's class-name prefix. The metrics are read from
 * AbstractInstrumentedFilter's registry after the server has stopped.
 */
package com.ixrezo.www.platform.monitoring

import java.net.{HttpURLConnection, InetSocketAddress, URL}
import java.util.EnumSet
import javax.servlet.DispatcherType
import javax.servlet.http.{HttpServlet, HttpServletRequest, HttpServletResponse}

import org.eclipse.jetty.server.{Server, ServerConnector}
import org.eclipse.jetty.servlet.{ServletContextHandler, ServletHolder}
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Answers with the status that the request's path names; 404 through sendError; "fail" throws. */
class StatusServlet extends HttpServlet {
  override def doGet(request: HttpServletRequest, response: HttpServletResponse): Unit = {
    // The uncaught exception reaches the container, which the test expects to answer with 500.
    if (request.getPathInfo == "/fail") throw new IllegalStateException("fail")
    val status = request.getPathInfo.substring(1).toInt
    // Only 404 goes through sendError, so the filter sees responses set both ways.
    if (status == 404) response.sendError(status) else response.setStatus(status)
  }
}

class InstrumentedFilterTest {

  @Test
  def metersResponsesByStatusCodeInAJettyContainer(): Unit = {
    val server = new Server(new InetSocketAddress("127.0.0.1", 0))
    val context = new ServletContextHandler()
    context.addFilter(classOf[InstrumentedFilter], "/*", EnumSet.of(DispatcherType.REQUEST))
    context.addServlet(new ServletHolder(new StatusServlet), "/status/*")
    server.setHandler(context)
    server.start()
    try {
      val port = server.getConnectors()(0).asInstanceOf[ServerConnector].getLocalPort
      // The two 200s give ok 2, 500 plus "fail" give serverError 2, and 418 falls into other.
      val statuses = Seq(200, 201, 204, 400, 404, 500, 418, 200).map(status => status.toString -> status) :+ ("fail" -> 500)
      for ((path, status) <- statuses) {
        val connection = new URL(s"http://127.0.0.1:$port/status/$path").openConnection().asInstanceOf[HttpURLConnection]
        assertEquals(status, connection.getResponseCode)
        connection.disconnect()
      }
    } finally {
      server.stop()
    }

    val registry = AbstractInstrumentedFilter.metricRegistry
    val prefix = classOf[InstrumentedFilter].getName + "."
    val expected = Map("ok" -> 2, "created" -> 1, "noContent" -> 1, "badRequest" -> 1, "notFound" -> 1,
      "serverError" -> 2, "other" -> 1)
    for ((name, count) <- expected) {
      assertEquals(count.toLong, registry.meter(prefix + "responseCodes." + name).getCount, name)
    }
    // Nine requests in total, counting the one that threw.
    assertEquals(9L, registry.timer(prefix + "requests").getCount)
    // Zero shows each request, including the failing one, released its active count.
    assertEquals(0L, registry.counter(prefix + "activeRequests").getCount)
  }
}
