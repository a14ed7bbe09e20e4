/*
 * Stand-in statistics server (see StandInServer): the engine. Each job runs one Rscript process
 * on a script written for it, which loads the job's or session's workspace, assigns the inputs,
 * evaluates the command or calls the function, prints visible values, collects warnings and the
 * error, saves the workspace and writes the return value for the Java side.
 */
package com.dorvilix.standin;

import com.dorvilix.splusserver.domain.AbstractRectangularDataStructure;
import com.dorvilix.splusserver.domain.Argument;
import com.dorvilix.splusserver.domain.Column;
import com.dorvilix.splusserver.domain.Component;
import com.dorvilix.splusserver.domain.DataType;
import com.dorvilix.splusserver.domain.Item;
import com.dorvilix.splusserver.domain.Matrix;
import com.dorvilix.splusserver.domain.MultiDimensionalArray;
import com.dorvilix.splusserver.domain.Null;
import com.dorvilix.splusserver.domain.SplusObject;
import com.dorvilix.splusserver.domain.Vector;
import com.dorvilix.splusserver.domain.VectorBase;
import com.dorvilix.splusserver.domain.binary.BinaryArgument;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Engine {

	/** Helpers every script starts with; their names begin with .so_ and are never saved. */
	private static final String PRELUDE = """
			.so_warnings <- character(0)
			.so_error <- NULL
			.so_encode <- function(x) vapply(enc2utf8(as.character(x)), URLencode, "", reserved = TRUE, USE.NAMES = FALSE)
			.so_put <- function(v, f) {
			  if (is.null(v)) return(invisible(NULL))
			  if (is.atomic(v) && is.null(dim(v)) && !is.object(v)) {
			    type <- switch(typeof(v), double = "numeric", integer = "integer", logical = "logical", complex = "complex", "character")
			    items <- as.character(v)
			    items[is.na(items)] <- "NA"
			  } else {
			    type <- "character"
			    items <- capture.output(print(v))
			  }
			  writeLines(c(type, .so_encode(items)), f, useBytes = TRUE)
			}
			.so_show <- function(r) {
			  if (r$visible) print(r$value)
			  r$value
			}
			.so_names <- function() {
			  all <- ls(globalenv(), all.names = TRUE)
			  all[!startsWith(all, ".so_")]
			}
			""";

	private final StandInServer server;

	public Engine(StandInServer server) {
		this.server = server;
	}

	/** Runs the job's script and reads what it wrote back into the job. */
	public void run(Job job) throws IOException, InterruptedException {
		job.dir.mkdirs();
		StringBuilder script = new StringBuilder(PRELUDE);
		File workspaceIn = job.sessionWorkspace != null ? job.sessionWorkspace : job.workspace();
		script.append("if (file.exists(").append(rString(workspaceIn.getPath())).append(")) load(")
				.append(rString(workspaceIn.getPath())).append(", envir = globalenv())\n");
		script.append(".so_value <- tryCatch(withCallingHandlers({\n");
		appendEvaluation(job, script);
		script.append("}, warning = function(w) { .so_warnings <<- c(.so_warnings, conditionMessage(w)); invokeRestart(\"muffleWarning\") }),\n")
				.append("error = function(e) { .so_error <<- conditionMessage(e); NULL })\n");
		script.append("save(list = .so_names(), file = \"workspace.RData\", envir = globalenv())\n");
		if (job.sessionWorkspace != null) {
			script.append("invisible(file.copy(\"workspace.RData\", ").append(rString(job.sessionWorkspace.getPath())).append(", overwrite = TRUE))\n");
		}
		script.append("writeLines(.so_encode(.so_warnings), \"warnings.txt\", useBytes = TRUE)\n");
		script.append("if (!is.null(.so_error)) writeLines(.so_encode(.so_error), \"error.txt\", useBytes = TRUE)\n");
		script.append("if (is.null(.so_error)) {\n");
		if (job.binaryRequest != null) {
			script.append("  writeBin(serialize(.so_value, NULL), \"result.bin\")\n");
		} else {
			script.append("  .so_put(.so_value, \"value.txt\")\n");
			String[] variables = job.dataRequest == null ? null : job.dataRequest.getVariablesToReturn();
			for (int i = 0; variables != null && i < variables.length; i++) {
				script.append("  .so_put(get0(").append(rString(variables[i])).append(", envir = globalenv()), \"var-").append(i).append(".txt\")\n");
			}
		}
		script.append("}\n");
		Files.write(new File(job.dir, "job.R").toPath(), script.toString().getBytes(StandardCharsets.UTF_8));
		job.prepared = System.currentTimeMillis();

		File output = job.output();
		int exitCode = execute(job, "job.R", output);
		job.textOutput = read(output);
		job.warnings = readItems(new File(job.dir, "warnings.txt"));
		List<String> error = readItems(new File(job.dir, "error.txt"));
		job.error = !error.isEmpty() ? String.join("\n", error) : (exitCode != 0 && !job.interrupted ? read(new File(job.dir, "stderr.txt")) : null);
		job.returnValues.clear();
		addVector(job, new File(job.dir, "value.txt"), null);
		String[] variables = job.dataRequest == null ? null : job.dataRequest.getVariablesToReturn();
		for (int i = 0; variables != null && i < variables.length; i++) {
			addVector(job, new File(job.dir, "var-" + i + ".txt"), variables[i]);
		}
		File result = new File(job.dir, "result.bin");
		job.binaryResult = result.exists() ? Files.readAllBytes(result.toPath()) : null;
	}

	/** Serializes a named object of the job's workspace with R's serialize; null when there is none. */
	public byte[] serializeObject(Job job, String name) throws IOException, InterruptedException {
		File out = new File(job.dir, "object.bin");
		out.delete();
		String script = "load(\"workspace.RData\")\nif (exists(" + rString(name) + ", envir = globalenv(), inherits = FALSE)) writeBin(serialize(get("
				+ rString(name) + ", envir = globalenv()), NULL), \"object.bin\")\n";
		Files.write(new File(job.dir, "object.R").toPath(), script.getBytes(StandardCharsets.UTF_8));
		execute(null, "object.R", new File(job.dir, "object-output.txt"));
		return out.exists() ? Files.readAllBytes(out.toPath()) : null;
	}

	private int execute(Job job, String script, File output) throws IOException, InterruptedException {
		File dir = output.getParentFile();
		ProcessBuilder builder = new ProcessBuilder("Rscript", "--vanilla", script).directory(dir)
				.redirectOutput(output).redirectError(new File(dir, "stderr.txt"));
		builder.environment().putAll(server.engineEnvironment);
		Process process = builder.start();
		if (job != null) {
			job.process = process;
			if (job.interrupted) {
				process.destroy();
			}
			server.notifier.engineStarted(job);
		}
		return process.waitFor();
	}

	private void appendEvaluation(Job job, StringBuilder script) throws IOException {
		List<String> arguments = new ArrayList<String>();
		for (Map.Entry<String, List<String>> argument : job.codeArguments.entrySet()) {
			List<String> codes = argument.getValue();
			arguments.add(argument.getKey() + " = " + (codes.size() == 1 ? "(" + codes.get(0) + ")" : "c(" + String.join(", ", codes) + ")"));
		}
		if (job.dataRequest != null && job.dataRequest.getArguments() != null) {
			for (Argument argument : job.dataRequest.getArguments()) {
				arguments.add(argument.getId() + " = " + rObject(argument.getSplus().getValue().get(0)));
			}
		}
		if (job.binaryRequest != null) {
			for (int i = 0; i < job.binaryRequest.getArgumentCount(); i++) {
				BinaryArgument argument = job.binaryRequest.getArgument(i);
				File data = new File(job.dir, "argument-" + i + ".bin");
				Files.write(data.toPath(), argument.getSerializedData());
				arguments.add(argument.getId() + " = unserialize(readBin(" + rString(data.getName()) + ", \"raw\", " + argument.getSerializedData().length + "))");
			}
		}
		if (job.function == null) {
			for (String argument : arguments) {
				script.append("  ").append(argument.replaceFirst(" = ", " <- ")).append("\n");
			}
			script.append("  .so_v <- NULL\n");
			script.append("  for (.so_e in parse(text = ").append(rString(job.command)).append(")) .so_v <- .so_show(withVisible(eval(.so_e, globalenv())))\n");
			script.append("  .so_v\n");
		} else {
			String function = job.packageName == null ? "match.fun(" + rString(job.function) + ")"
					: "get(" + rString(job.function) + ", envir = asNamespace(" + rString(job.packageName) + "))";
			script.append("  .so_show(withVisible(do.call(").append(function).append(", list(").append(String.join(", ", arguments)).append("))))\n");
		}
	}

	/**
	 * R code that builds the object from what it holds: a vector or column as rCode builds it, a
	 * list from its components, an array or matrix with its dimensions and dimension names, a data
	 * frame from its named columns and row names.
	 */
	static String rObject(SplusObject object) {
		if (object instanceof VectorBase) {
			return rCode((VectorBase) object);
		} else if (object == null || object instanceof Null) {
			return "NULL";
		} else if (object instanceof com.dorvilix.splusserver.domain.List) {
			List<String> components = new ArrayList<String>();
			for (Component component : ((com.dorvilix.splusserver.domain.List) object).getComponents()) {
				String name = component.getName();
				components.add((name == null || name.isEmpty() ? "" : rString(name) + " = ") + rObject(component.getValue()));
			}
			return "list(" + String.join(", ", components) + ")";
		} else if (object instanceof MultiDimensionalArray) {
			MultiDimensionalArray array = (MultiDimensionalArray) object;
			return "array(" + rCode(array.getVector()) + ", " + rObject(array.getDimAttribute()) + ", " + rObject(array.getDimnamesAttribute()) + ")";
		}
		AbstractRectangularDataStructure table = (AbstractRectangularDataStructure) object;
		List<String> columns = new ArrayList<String>();
		for (Column column : table.getColumns()) {
			columns.add((table instanceof Matrix ? "" : rString(String.valueOf(column.getName())) + " = ") + rCode(column));
		}
		if (table instanceof Matrix) {
			return "matrix(c(" + String.join(", ", columns) + "), " + table.getNumRows() + ", " + table.getNumCols() + ", dimnames = " + rObject(table.getDimnamesAttribute()) + ")";
		}
		columns.add("row.names = " + rCode(new Vector(table.getRowNames().getAsStringArray())));
		return "data.frame(" + String.join(", ", columns) + ", check.names = FALSE)";
	}

	/** R code that builds the vector: its items coerced to the vector's type, "NA" as NA. */
	static String rCode(VectorBase vector) {
		List<String> items = new ArrayList<String>();
		for (Item item : vector.getItems()) {
			items.add("NA".equals(item.getContent()) || item.getContent() == null ? "NA" : rString(item.getContent()));
		}
		String type = vector.getType() == null ? "character" : vector.getType();
		String coercion = type.equals("integer") ? "as.integer" : type.equals("numeric") || type.equals("single") ? "as.numeric"
				: type.equals("logical") ? "as.logical" : type.equals("complex") ? "as.complex" : type.equals("factor") ? "as.factor" : "as.character";
		return coercion + "(c(" + String.join(", ", items) + "))";
	}

	/** An R string literal; everything but letters, digits and a few safe signs is written as a unicode escape. */
	static String rString(String value) {
		StringBuilder literal = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if ((c < 128 && Character.isLetterOrDigit(c)) || " _.-/:".indexOf(c) >= 0) {
				literal.append(c);
			} else {
				literal.append(String.format("\\u%04x", (int) c));
			}
		}
		return literal.append('"').toString();
	}

	private static void addVector(Job job, File file, String name) throws IOException {
		List<String> lines = readItems(file);
		if (!lines.isEmpty()) {
			String type = lines.remove(0);
			List<Item> items = new ArrayList<Item>();
			for (String line : lines) {
				items.add(new Item(line, DataType.valueOf(type)));
			}
			job.returnValues.add(new Vector(new ArrayList<com.dorvilix.splusserver.domain.Attr>(), items, name, type));
		}
	}

	private static List<String> readItems(File file) throws IOException {
		List<String> items = new ArrayList<String>();
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				items.add(URLDecoder.decode(line, "UTF-8"));
			}
		}
		return items;
	}

	private static String read(File file) throws IOException {
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
	}
}
