// Stand-in for the SimpleDialog library's style model (com.barisatalay.simpledialog.model), which is
// not served: three colour resource ids, as MenuItemFilterAdapter builds it.
package com.barisatalay.simpledialog.model

class mdlStyle(val titleColor: Int, val buttonColor: Int, val backgroundColor: Int)
