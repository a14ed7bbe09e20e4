/*
 * Exercises the FunctionClient overloads against the test server. Arguments come as string maps or
 * as typed SplusDataRequest data, with synchronous, asynchronous and scheduled starts, and there
 * are also binary arguments with a serialized result. Asynchronous and scheduled jobs are awaited
 * through an ExpressionClient with ExpressionEvaluationTest.awaitFinished, and valueOf reads a
 * result's value as a string.
 */
package com.dorvilix.splusserver.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.api.interfaces.FunctionClient;
import com.dorvilix.splusserver.domain.Argument;
import com.dorvilix.splusserver.domain.SplusDataRequest;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.SplusStatus;
import com.dorvilix.splusserver.domain.binary.BinaryArgument;
import com.dorvilix.splusserver.domain.binary.BinaryDataRequest;
import com.dorvilix.splusserver.domain.binary.SerializationType;
import com.dorvilix.splusserver.domain.job.SynchronousJobStartup;
import com.dorvilix.standin.StandInServerSupport;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** J4 and the function side of J3: each eval overload applies the function to its arguments. */
public class FunctionEvaluationTest extends StandInServerSupport {

	private static String valueOf(SplusDataResult result) {
		return result.getReturnValue().getSplusValue().getAsString();
	}

	@Test
	public void functionsAreAppliedToTheirArguments() throws Exception {
		FunctionClient client = ClientFactory.getFunctionClient(url);
		ExpressionClient expressions = ClientFactory.getExpressionClient(url);
		// LinkedHashMap keeps insertion order, so the arguments go out as x and then decreasing;
		// each value is a string array with one entry per element.
		Map<String, String[]> args = new LinkedHashMap<String, String[]>();
		args.put("x", new String[] { "4", "10", "1" });
		args.put("decreasing", new String[] { "TRUE" });

		// A null package and false for asynchronous, so the call waits: sort(c(4, 10, 1),
		// decreasing = TRUE) gives 10, 4, 1.
		SplusDataResult sorted = client.eval("sort", null, args, false);
		assertEquals(SplusStatus.Done, sorted.getStatus());
		assertArrayEquals(new double[] { 10, 4, 1 }, sorted.getReturnValue().getSplusValue().getAsVector().getAsDoubleArray(), 0);

		SplusDataRequest data = new SplusDataRequest(new Argument("x", 3, 1, 2));
		// median of 3, 1 and 2, looked up in stats, is 2.
		assertEquals("2", valueOf(client.eval("median", "stats", data, new SynchronousJobStartup(60000))));

		// true starts the job asynchronously; its value, the maximum 3, is read once the job
		// finishes.
		SplusDataResult async = client.eval("max", "base", data, true);
		assertEquals("3", valueOf(ExpressionEvaluationTest.awaitFinished(expressions, async.getJobId())));

		// The decreasing = TRUE entry reaches sum as one more number, with TRUE counting as 1, so
		// the result is 4 + 10 + 1 + 1 = 16.
		SplusDataResult scheduled = client.eval("sum", null, args, new Date(System.currentTimeMillis() + 1000));
		assertEquals(SplusStatus.Scheduled, scheduled.getStatus());
		assertEquals("16", valueOf(ExpressionEvaluationTest.awaitFinished(expressions, scheduled.getJobId())));

		// A scheduled start with typed data: the minimum of 3, 1 and 2 is 1.
		SplusDataResult scheduledData = client.eval("min", null, data, new Date(System.currentTimeMillis() + 1000));
		assertEquals("1", valueOf(ExpressionEvaluationTest.awaitFinished(expressions, scheduledData.getJobId())));
	}

	@Test
	public void binaryArgumentsAreUnserializedAndTheResultSerialized() throws Exception {
		FunctionClient client = ClientFactory.getFunctionClient(url);
		ExpressionClient expressions = ClientFactory.getExpressionClient(url);
		BinaryDataRequest noArguments = new BinaryDataRequest(SerializationType.RSerialize);
		SynchronousJobStartup sync = new SynchronousJobStartup(60000);
		// The engine itself makes the serialized reference bytes, so the function's result can be
		// compared byte for byte: rev(c(5, 1, 3)) equals c(3, 1, 5).
		byte[] numbers = expressions.eval("c(5, 1, 3)", sync, noArguments).getReturnValueAsByteArray();
		byte[] expected = expressions.eval("c(3, 1, 5)", sync, noArguments).getReturnValueAsByteArray();

		BinaryDataRequest request = new BinaryDataRequest(new BinaryArgument("x", numbers, SerializationType.RSerialize));
		// In this overload the startup comes before the data, unlike the map overloads; the binary
		// argument x is unserialized and the result comes back serialized.
		SplusDataResult result = client.eval("rev", "base", sync, request);
		assertEquals(SplusStatus.Done, result.getStatus());
		assertArrayEquals(expected, result.getReturnValueAsByteArray());
	}
}
