/*
 * Concrete filter that gives six statuses their own meters named with the responseCodes. prefix:
 * 404 maps to responseCodes.notFound, and any other status, such as 302, goes to
 * responseCodes.other.
 */
package com.ixrezo.www.platform.monitoring

class InstrumentedFilter extends AbstractInstrumentedFilter {

  val NAME_PREFIX = "responseCodes."

  protected val registryAttribute = getClass.getName + ".registry"
  protected val otherMetricName = "%s%s".format(NAME_PREFIX, "other")
  protected val meterNamesByStatusCode = createMeterNamesByStatusCode()

  /**
   * Final vals holding literals are constants inlined where used, so declaring them after
   * meterNamesByStatusCode does not leave them at zero.
   */
  private final val OK = 200
  private final val CREATED = 201
  private final val NO_CONTENT = 204
  private final val BAD_REQUEST = 400
  private final val NOT_FOUND = 404
  private final val SERVER_ERROR = 500

  private def createMeterNamesByStatusCode(): Map[Int, String] = {
    Map(
      OK -> "%s%s".format(NAME_PREFIX, "ok"),
      CREATED -> "%s%s".format(NAME_PREFIX, "created"),
      NO_CONTENT -> "%s%s".format(NAME_PREFIX, "noContent"),
      BAD_REQUEST -> "%s%s".format(NAME_PREFIX, "badRequest"),
      NOT_FOUND -> "%s%s".format(NAME_PREFIX, "notFound"),
      SERVER_ERROR -> "%s%s".format(NAME_PREFIX, "serverError")
    )
  }
}
