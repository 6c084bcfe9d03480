/*
 * Stand-in for the host platform's start: a console that loads the plug-in's Spring configuration
 * beside the host's own beans, offers its functions and runs its background jobs.
 */
package com.torneno.host;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.features.FeatureToggleClient;
import com.torneno.quartz.BackgroundJob;
import com.torneno.suite.cfg.FeatureToggleConfiguration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public final class HostConsole {
    private static final String PLUG_IN_CONFIGURATION =
            "com.torneNo.documentChatComponent.DocumentChatComponentSpringConfig";
    /** Comma-separated ids, then the rest of the line as text. */
    private static final Pattern ARGUMENTS = Pattern.compile("(\\d+(?:,\\d+)*)(?:\\s+(.*))?");

    private HostConsole() {}

    /**
     * Starts the console with the files named as documents, then evaluates each line of standard
     * input: "function [ids] [text]" or "job beanName".
     */
    public static void main(String[] files) throws Exception {
        try (AnnotationConfigApplicationContext context = start(files)) {
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = input.readLine(); line != null; line = input.readLine()) {
                if (!line.isBlank()) {
                    try {
                        System.out.println(execute(context, line.trim()));
                    } catch (Exception e) {
                        System.out.println("error: " + e);
                    }
                }
            }
        }
    }

    /**
     * Adds each file to the content store, then starts the host's beans and the plug-in.
     */
    public static AnnotationConfigApplicationContext start(String... files) throws Exception {
        System.setProperty("org.jboss.logging.provider", "slf4j");
        LegacyServiceProvider legacyServiceProvider = new LegacyServiceProvider();
        for (String file : files) {
            Long id = legacyServiceProvider.getExtendedContentService().add(Files.readAllBytes(Path.of(file)));
            System.out.println("document " + id + ": " + file);
        }
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(LegacyServiceProvider.class, () -> legacyServiceProvider);
        context.register(FeatureToggleClient.class, FeatureToggleConfiguration.class, Class.forName(PLUG_IN_CONFIGURATION));
        context.refresh();
        return context;
    }

    public static String execute(ApplicationContext context, String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (words[0].equals("job")) {
            try {
                context.getBean(rest, BackgroundJob.class).execute(null);
                return "job " + rest + " ended";
            } catch (JobExecutionException e) {
                return "job " + rest + " failed: " + e;
            }
        }
        List<Value> args = new ArrayList<>();
        Matcher ids = ARGUMENTS.matcher(rest);
        if (ids.matches()) {
            args.add(Type.LIST_OF_INTEGER.valueOf(
                    Arrays.stream(ids.group(1).split(",")).map(Integer::valueOf).toArray(Integer[]::new)));
            rest = Objects.toString(ids.group(2), "");
        }
        if (!rest.isEmpty()) {
            args.add(Type.STRING.valueOf(rest));
        }
        return evaluate(context, words[0], args.toArray(Value[]::new)).toString();
    }

    /** Evaluates the sys function of that name from the context's function suppliers. */
    public static Value evaluate(ApplicationContext context, String name, Value... args) throws ScriptException {
        Id id = new Id(Domain.SYS, name);
        Function function = context.getBeansOfType(FunctionSupplier.class).values().stream()
                .map(supplier -> supplier.getFunctions().get(id))
                .filter(Objects::nonNull)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No function named " + name));
        return function.eval(new EvalPath(), args, new AppianScriptContext());
    }
}
