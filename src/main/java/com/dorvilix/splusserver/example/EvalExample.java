package com.dorvilix.splusserver.example;

import com.dorvilix.splusserver.api.factory.ClientFactory;
import com.dorvilix.splusserver.api.interfaces.ExpressionClient;
import com.dorvilix.splusserver.domain.Argument;
import com.dorvilix.splusserver.domain.SplusDataRequest;
import com.dorvilix.splusserver.domain.SplusDataResult;
import com.dorvilix.splusserver.domain.job.ImmediateJobStartup;

/**
 * Example: connects to the server at the URL given as the first argument, evaluates an expression
 * synchronously with an input vector and prints the value.
 */
public class EvalExample {

	public static void main(String[] args) throws Exception {
		String serverUrl = args.length > 0 ? args[0] : "http://127.0.0.1:8090";
		ExpressionClient client = ClientFactory.getExpressionClient(serverUrl);
		SplusDataRequest input = new SplusDataRequest(new Argument("x", 1.5, 2.5, 4.0));
		SplusDataResult result = client.eval("mean(x) * 2", ImmediateJobStartup.SYNCHRONOUS, input);
		System.out.println("mean(x) * 2 with x = c(1.5, 2.5, 4) is " + result.getReturnValue().getSplusValue().getAsString());
	}
}
