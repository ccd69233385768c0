// Stand-in for the maker's MessageSender: where a component sends its error messages; the one
// who implements it says what becomes of them.
package hec.message;

public interface MessageSender {

  void addErrorMessage(String title, String message);
}
