/*
 * Finds successive non-overlapping occurrences of a literal string, optionally ignoring case.
 */
package IDE.Search;

/**
 * Finds a literal string in a text, one match after another, like java.util.regex.Matcher.
 */
class SimpleMatcher
 {
 private String text;
 private String search;
 private boolean ignoreCase;
 private int start=-1;
 private int end=0;

 SimpleMatcher(String text,String search,boolean ignoreCase)
  {
  this.text=text;
  this.search=search;
  this.ignoreCase=ignoreCase;
  }
 boolean find()
  {
  int l=search.length();
  if (l == 0)
   return false;
  // Scanning resumes at the end of the last match: searching "abab" for "ab", finds give 0-2, then
  // 2-4, then false.
  for (int i=end;i+l <= text.length();i++)
   if (text.regionMatches(ignoreCase,i,search,0,l))
    {
    start=i;
    end=i+l;
    return true;
    }
  // After a miss, later finds also fail.
  end=text.length();
  return false;
  }
 int start()
  {
  return start;
  }
 int end()
  {
  return end;
  }
 }
