package com.belratia.common.lang;

public abstract class MessageCatalog {

  public abstract String getMessage( String id ) ;

  /**
   *
   * Substitutes the parameterized messages with their message parameters.
   * @param key A message key.
   * @param parameters Message parameters, referenced as {1}, {2}, ... in the message.
   * @return Error message. Return a message key with parameters if not found.
   *
   */
  public String getMessage( final String key, final Object[] parameters )
  {
    // A null message, or one equal to its key, counts as not found, and the key is returned
    // followed by each parameter in braces.
    String msg = getMessage( key );

    StringBuffer buffer;
    if ( msg == null || key.equals(msg) ) {
      buffer = new StringBuffer(key);
      for( int i = 0; i < parameters.length; i++ ) {
        buffer.append('{')
              .append(parameters[i])
              .append('}');
      }
      return buffer.toString();
    }
    buffer = new StringBuffer(msg);

    int paramPos = -1;
    // A later '{' resets paramPos, so in "{{1}" only the inner placeholder is replaced. A '}' with
    // no open '{' is kept.
    for ( int i = 0, len = buffer.length(); i < len; i++ ) {
      char c = buffer.charAt(i);
      if ( c == '{' ) {
        paramPos = i;
      }
      else if ( c == '}' ) {
        if ( paramPos >= 0 ) {
          try {
            // Placeholders are 1-based. A non-numeric text, zero or an index beyond parameters
            // throws, and the catch below leaves the text unchanged.
            int k = Integer.parseInt(buffer.substring( paramPos+1, i ));
            String param = String.valueOf(parameters[k-1]);
            buffer.replace( paramPos, i+1, param );

            // Keeps len and i in step with the edited buffer. For "a {1} b" with "xy", len goes
            // from 7 to 6 and i is set to 3, so scanning resumes after the inserted text and never
            // rescans it.
            len = len + paramPos + param.length() - 1 - i;
            i = paramPos + param.length() - 1;
          }
          catch( Exception e ) {
            // malformed placeholders are left as they are
          }
        }
        paramPos = -1;
      }
    }

    return buffer.toString();
  }

}
