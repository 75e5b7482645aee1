package zws.qx;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import zws.qx.xml.QxXML;

/**
 * Sends qx instructions to a service over HTTP.
 */
public class QxWebClient {

	/**
	 * POSTs the instruction to the context's service.
	 * 
	 * @param ctx
	 * @param instruction
	 * @return the reply
	 * @throws Exception when the service can't be reached or answers with a status other than 200
	 */
	public QxXML executeQx(QxContext ctx, QxXML instruction) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(ctx.getURL()))
				.header("Content-Type", "text/xml; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(instruction.toString(), StandardCharsets.UTF_8))
				.build();
		HttpResponse<String> response = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
				.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		if (response.statusCode() != 200) {
			throw new Exception("qx service " + ctx.getURL() + " answered " + response.statusCode() + ": " + response.body());
		}
		return new QxXML(response.body());
	}
}
