// Stand-in for the maker's hec.message.MessageConst: the message classes implement it, and
// their constants are written out where they are used, so it declares none.
package hec.message;

public interface MessageConst {
}
