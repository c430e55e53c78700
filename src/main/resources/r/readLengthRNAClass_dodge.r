# Read length by RNA class (dodge): first column the length, then one column per class.
# Rscript readLengthRNAClass_dodge.r <input.tsv> <output.png>
args <- commandArgs(trailingOnly = TRUE)
d <- read.delim(args[1])
png(args[2])
barplot(t(as.matrix(d[-1])), names.arg = d[[1]], beside = TRUE, legend.text = names(d)[-1], xlab = names(d)[1])
invisible(dev.off())
