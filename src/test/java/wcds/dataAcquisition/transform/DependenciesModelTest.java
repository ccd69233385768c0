/*
 * Tests DependenciesModel, which reads a dependencies text file into one Dependency per raw series
 * and builds ExtractModel and PostModel lists from it. As these tests use the grammar, a raw
 * series name, optionally followed by ;Units=, is followed by /DSS/path/=name post lines and a
 * START…END block of the series it depends on. load writes the text to a temporary file and checks
 * whether loadFromFile succeeds.
 */
package wcds.dataAcquisition.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.data.statistic.Extract;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import wcds.dbi.ExtractModel;
import wcds.dbi.ListError;
import wcds.dbi.Post;
import wcds.dbi.PostModel;

/** The dependencies file read by DependenciesModel through ExtractModel and PostModel. */
class DependenciesModelTest {

  static final TimeZone UTC = TimeZone.getTimeZone("UTC");

  static DependenciesModel load(String text, boolean loads) throws Exception {
    File file = File.createTempFile("deps", ".txt");
    Files.write(file.toPath(), text.getBytes());
    DependenciesModel model = new DependenciesModel(file.getPath(), UTC);
    assertEquals(loads, model.loadFromFile());
    return model;
  }

  /**
   * The parameters of the extracts, which are their series names, in the extracts' order.
   */
  static List<String> names(Extract[] extracts) {
    List<String> names = new ArrayList<String>();
    for (Extract e : extracts) {
      names.add(e.getParameter());
    }
    return names;
  }

  @Test
  void blocksPostsDependentsAndRevisedExtracts() throws Exception {
    // The shipped dependencies file, the same one the validate/transform server is given in the
    // CAVI test.
    DependenciesModel model = load(new String(Files.readAllBytes(new File("config/validate-transform/dependencies").toPath())), true);
    assertEquals(2, model.size());
    // Names are looked up without regard to case; this key is all upper case.
    Dependency gauge1 = model.get("GAUGE1.STAGE.INST.15MINUTES.0.RAW");
    // The dependent Gauge2 comes first and Gauge1's own extract last.
    assertEquals(List.of("Gauge2.Stage.Inst.15Minutes.0.raw", "Gauge1.Stage.Inst.15Minutes.0.raw"), names(gauge1.getExtractAndDependencies()));
    assertEquals("/VT/GAUGE1/STAGE//15MIN/RAW/", gauge1.getExtract().getDssPathname());
    assertEquals("ft", gauge1.getExtract().getUnits());
    Post[] posts = gauge1.getPosts();
    assertEquals(1, posts.length);
    assertEquals("/VT/GAUGE1/STAGE//15MIN/REV/", posts[0].getDssPathname());
    assertEquals("Gauge1.Stage.Inst.15Minutes.0.rev", posts[0].getParameter());

    // A revised series is not a key of its own; it is found among the revised extracts, also
    // case-insensitively.
    assertNull(model.get("Gauge1.Stage.Inst.15Minutes.0.rev"));
    assertEquals("Gauge1.Stage.Inst.15Minutes.0.rev", model.getRevisedExtract("gauge1.stage.inst.15minutes.0.REV").getParameter());
    assertEquals(1, model.getRevisedExtracts().length);
  }

  @Test
  void listsTakeTheWindowAndFollowDependentsDependents() throws Exception {
    // A depends on B, B depends on C and A, and C depends on nothing and has units cfs; B also
    // posts to a revised DSS path.
    DependenciesModel model = load("A.Flow.Inst.1Hour.0.raw\nSTART\nB.Flow.Inst.1Hour.0.raw\nEND\n"
        + "B.Flow.Inst.1Hour.0.raw\n/X/B/FLOW//1HOUR/REV/=B.Flow.Inst.1Hour.0.rev\nSTART\nC.Flow.Inst.1Hour.0.raw\nA.Flow.Inst.1Hour.0.raw\nEND\n"
        + "C.Flow.Inst.1Hour.0.raw;Units=cfs\n", true);
    // Asking for a, in lower case, pulls in B and, through B, C, with A not counted twice: three
    // extracts, each with the 1000 to 2000 window.
    ExtractModel extracts = model.buildExtractList(new Object[] {"a.flow.inst.1hour.0.raw"}, null, null, 1000L, 2000L, UTC);
    assertEquals(3, extracts.size());
    Extract c = extracts.get("C.Flow.Inst.1Hour.0.raw");
    assertEquals(1000L, c.getConstructTemplate().getStartTime());
    assertEquals(2000L, c.getConstructTemplate().getEndTime());
    // C has no post line, so its path is built from its name with an empty first part.
    assertEquals("//C/FLOW//1HOUR/RAW/", c.getDssPathname());
    // The model's own extract keeps Long.MIN_VALUE as its start, so building a list leaves the
    // model's extracts unchanged.
    assertEquals(Long.MIN_VALUE, model.get("C.Flow.Inst.1Hour.0.raw").getExtract().getConstructTemplate().getStartTime());

    // Only B has a post line, so asking for A and B gives one post, keyed by its whole line and
    // ending at 2000.
    PostModel posts = model.buildPostList(new Object[] {"A.Flow.Inst.1Hour.0.raw", "B.Flow.Inst.1Hour.0.raw"}, null, null, 1000L, 2000L, UTC);
    assertEquals(1, posts.size());
    assertEquals(2000L, posts.get("/X/B/FLOW//1HOUR/REV/=B.Flow.Inst.1Hour.0.rev").getEndTime());
    // A name not in the file gives an empty list, not an error.
    assertEquals(0, model.buildExtractList(new Object[] {"D.Flow.Inst.1Hour.0.raw"}, null, null, 1000L, 2000L, UTC).size());
  }

  @Test
  void linesInError() throws Exception {
    // A bad dependent name and a post line with a bad name are each kept as a ListError while the
    // load still succeeds; A ends up with neither dependents nor posts.
    DependenciesModel model = load("# comment\nA.Flow.Inst.1Hour.0.raw;Units=cfs\nSTART\nNot.A.Name\nEND\n/X/A/FLOW/=A.Flow\n", true);
    assertEquals(1, model.size());
    assertFalse(model.get("A.Flow.Inst.1Hour.0.raw").hasDependencies());
    assertFalse(model.get("A.Flow.Inst.1Hour.0.raw").hasPosts());
    int errors = 0;
    for (Object o : model.getStatistics()) {
      errors += o instanceof ListError ? 1 : 0;
    }
    assertEquals(2, errors);

    // Each of these fails the whole load: an unknown key after ";", a name with too few parts, a
    // block with no series before it, and a post line before any series.
    load("A.Flow.Inst.1Hour.0.raw;Colour=red\n", false);
    load("A.Flow.Inst.1Hour.0.raw\nB.Flow.Inst\n", false);
    load("START\nA.Flow.Inst.1Hour.0.raw\nEND\n", false);
    load("/X/A/FLOW//1HOUR/REV/=A.Flow.Inst.1Hour.0.rev\nA.Flow.Inst.1Hour.0.raw\n", false);
  }
}
