/*
 * Servlet filter base that times each request, tracks how many are in flight, and marks a meter
 * for the response status after the chain returns or throws. init builds the status meters from
 * the subclass's name map, so the container must call it before doFilter. All metrics go to one
 * registry held by the companion object and published over JMX.
 */
package com.ixrezo.www.platform.monitoring

import javax.servlet.http.{HttpServletResponse, HttpServletResponseWrapper}
import javax.servlet.{Filter, FilterChain, FilterConfig, ServletRequest, ServletResponse}

import com.codahale.metrics.{JmxReporter, MetricRegistry}
import nl.grons.metrics.scala.{Meter, MetricName}

import scala.collection.concurrent

trait AbstractInstrumentedFilter extends Filter with Instrumented {

  val METRIC_PREFIX = "name-prefix"

  protected val registryAttribute: String
  protected val otherMetricName: String
  protected val meterNamesByStatusCode: Map[Int, String]

  private val metersByStatusCode: concurrent.TrieMap[Int, Meter] = concurrent.TrieMap()
  /**
   * Stays null until init runs, so init must come before any doFilter.
   */
  private var otherMeter: Meter = null
  private val activeRequests = metrics.counter("activeRequests")
  private val requestTimer = metrics.timer("requests")

  override def init(filterConfig: FilterConfig) {
    for ((k,v) <- meterNamesByStatusCode) {
      metersByStatusCode.put(k, metrics.meter(v))
    }
    otherMeter = metrics.meter(otherMetricName)
  }

  override def destroy() = {}

  override def doFilter(request: ServletRequest, response: ServletResponse, chain: FilterChain) {
    // The wrapper records each status as it is set, because finally reads that status back after
    // the chain has finished.
    val wrappedResponse = new StatusExposingServletResponse(response.asInstanceOf[HttpServletResponse])
    activeRequests += 1
    try {
      requestTimer.time {
        chain.doFilter(request, wrappedResponse)
      }
    } catch {
      // An uncaught exception before the response is committed makes the container answer 500.
      case e: Throwable if !wrappedResponse.isCommitted =>
        wrappedResponse.httpStatus = HttpServletResponse.SC_INTERNAL_SERVER_ERROR
        throw e
    } finally {
      // In finally so the active count drops and a status is marked even when the chain throws.
      activeRequests -= 1
      // Status codes without a dedicated meter are counted on the "other" meter
      metersByStatusCode.getOrElse(wrappedResponse.getStatus, otherMeter).mark
    }
  }

  /**
   * Lazy, so the name is ready while this trait builds activeRequests and requestTimer, before
   * subclass fields exist; getClass gives the concrete class, so InstrumentedFilter's metrics are
   * named under its own class name.
   */
  override lazy val metricBaseName = MetricName(getClass.getName)
}

class StatusExposingServletResponse(response: HttpServletResponse)
  extends HttpServletResponseWrapper(response) {

  // The Servlet spec says: calling setStatus is optional, if no status is set, the default is 200.
  var httpStatus: Int = HttpServletResponse.SC_OK

  override def sendError(sc: Int): Unit = {
    httpStatus = sc
    super.sendError(sc)
  }

  override def sendError(sc: Int, msg: String): Unit = {
    httpStatus = sc
    super.sendError(sc, msg)
  }

  override def sendRedirect(location: String): Unit = {
    httpStatus = HttpServletResponse.SC_MOVED_TEMPORARILY
    super.sendRedirect(location)
  }

  override def setStatus(sc: Int): Unit = {
    httpStatus = sc
    super.setStatus(sc)
  }

  override def setStatus(sc: Int, sm: String): Unit = {
    httpStatus = sc
    super.setStatus(sc, sm)
  }

  /**
   * Returns the tracked value: 200 if nothing was set, or 302 after sendRedirect.
   */
  override def getStatus(): Int = httpStatus
}

object AbstractInstrumentedFilter {

  /**
   * One registry shared by every Instrumented user; the JMX reporter starts the first time this
   * object is accessed.
   */
  val metricRegistry = new MetricRegistry
  val reporter = JmxReporter.forRegistry(metricRegistry).build
  reporter.start
}

trait Instrumented extends nl.grons.metrics.scala.InstrumentedBuilder {
  val metricRegistry = AbstractInstrumentedFilter.metricRegistry
}
