import com.yy.ent.commons.htmlized.Htmlized;

/**
 * HtmlizedExample CONFIG: starts the config's schedules and runs until killed.
 * HtmlizedExample CONFIG FROM TO [segment]: converts one page once, then exits.
 */
public class HtmlizedExample {
	public static void main(String[] args) {
		final Htmlized htmlized = new Htmlized(args[0]);
		if (args.length == 1) {
			htmlized.start();
		} else if (args.length > 3 && "segment".equals(args[3])) {
			htmlized.convertUrlToSegmentFile(args[1], args[2]);
		} else {
			htmlized.convertUrlToFile(args[1], args[2]);
		}
	}
}
