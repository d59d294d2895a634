package veltelix.joda

import org.joda.time.DateTime
import org.joda.time.format.{DateTimeFormatter, DateTimeFormatterBuilder, ISODateTimeFormat}

object DateTimeHelper {

  /**
   * Prints the full ISO date-time; parses an ISO date with an optional time, keeping the offset
   * written.
   */
  val dateOptionalTimeISOFormatter: DateTimeFormatter = new DateTimeFormatterBuilder()
    .append(ISODateTimeFormat.dateTime.getPrinter, ISODateTimeFormat.dateOptionalTimeParser.getParser)
    .toFormatter
    .withOffsetParsed

  def parseISOOptionalTime(str: String): DateTime = dateOptionalTimeISOFormatter.parseDateTime(str)
}
