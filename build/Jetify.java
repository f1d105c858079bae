// Jetify.java IN_DIR OUT_DIR
// Rewrites every *.aar in IN_DIR from the old support library (android.support.*) to AndroidX,
// bytecode and res/ alike, into OUT_DIR, with the Jetifier library (jetifier-processor, the engine
// of Gradle's android.enableJetifier) and its default mapping. Run as a single-file program:
//   java -cp <jetifier-processor and its dependencies> build/Jetify.java IN_DIR OUT_DIR
// (android-libs/pom.xml does it for FloatingSearchView and recyclerview-multiselect).
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.core.type.JavaType;
import com.android.tools.build.jetifier.core.type.TypesMap;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class Jetify {
    @SuppressWarnings("deprecation")
    public static void main(String[] args) {
        File in = new File(args[0]), out = new File(args[1]);
        out.mkdirs();
        Set<FileMapping> files = new LinkedHashSet<>();
        File[] aars = in.listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) aars = new File[0];
        for (File aar : aars) files.add(new FileMapping(aar, new File(out, aar.getName())));
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        // recyclerview-multiselect puts RebindReportingHolder in RecyclerView's own package, to
        // override ViewHolder's package-private setFlags/addFlags: keep it beside RecyclerView
        // (the default mapping would move it to androidx.appcompat.widget, where nothing calls it)
        config = config.setNewMap(config.getTypesMap().mergeWith(new TypesMap(Collections.singletonMap(
                new JavaType("android/support/v7/widget/RebindReportingHolder"),
                new JavaType("androidx/recyclerview/widget/RebindReportingHolder")))));
        // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing,
        // allowAmbiguousPackages, stripSignatures, dataBindingVersion
        Processor processor = Processor.Companion.createProcessor3(
                config, false, false, true, false, false, null);
        // copyUnmodifiedLibsAlso, skipLibsWithAndroidXReferences
        processor.transform2(files, true, false);
        System.out.println("jetify: " + files.size() + " AARs -> " + out);
    }
}
